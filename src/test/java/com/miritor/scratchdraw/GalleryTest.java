/*
 * Runs every test once for each row of galleries(); a row gives the gallery activity, the painting
 * activity it hands off to, the save folder and the file name prefix. Before each test
 * savePictures writes two matching pictures and one foreign file. The tests then check listing
 * order, selection marks, play, delete, share and back navigation through views, started intents,
 * files and AppState. scratch() picks the branches where only the scratch gallery keeps a template
 * copy of each picture and passes a PictureIndex.
 */
package com.miritor.scratchdraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabetix.FingerGridActivity;
import com.quabetix.FingerPaint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both galleries' jobs; where their paths differ the parameters say how.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest extends AppTest {
    /**
     * name = "{0}" labels each run with the row's first value, which the constructor receives but
     * does not store.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][]{
                {"scratch", GridActivity.class, ArtFun.class, AppState.saveFolderName, "IMGScratchDraw"},
                {"glow", FingerGridActivity.class, FingerPaint.class, "ScratchDraw", "ScratchDrawGlow"}});
    }

    final Class<? extends Activity> gallery;
    final Class<? extends Activity> painting;
    final String folder;
    final String prefix;
    File older, newer;

    public GalleryTest(String name, Class<? extends Activity> gallery, Class<? extends Activity> painting,
                       String folder, String prefix) {
        this.gallery = gallery;
        this.painting = painting;
        this.folder = folder;
        this.prefix = prefix;
    }

    /**
     * The scratch-only paths are chosen by comparing the gallery class.
     */
    boolean scratch() {
        return gallery == GridActivity.class;
    }

    @Before
    public void savePictures() throws Exception {
        // Names follow prefix_index_number.png: older has index 1 and number 100, newer index 3
        // and number 200, and newer is expected to be listed first. The third file lacks the
        // prefix and must not appear in the list.
        older = savedFile(folder, prefix + "_1_100.png", Color.RED);
        newer = savedFile(folder, prefix + "_3_200.png", Color.GREEN);
        savedFile(folder, "other_2_300.png", Color.BLUE);
        // Only the scratch gallery gets template copies under the same names; play and delete
        // expect to find them there.
        if (scratch()) {
            savedFile(AppState.templateFolderName, older.getName(), Color.BLACK);
            savedFile(AppState.templateFolderName, newer.getName(), Color.BLACK);
        }
        // A source of "splash" sends back navigation home.
        AppState.sourceScreen = "splash";
    }

    Activity open() {
        return start(gallery, new Intent());
    }

    /**
     * Polls up to 250 times, each time advancing the main looper 20 ms and sleeping 20 ms, and
     * samples the middle pixel of the drawable drawn at its intrinsic size. A drawable that is
     * missing or has no positive intrinsic width is skipped, so if nothing ever loads the final
     * assertion sees 0.
     */
    static void waitForColour(ImageView view, int colour) throws InterruptedException {
        int shown = 0;
        for (int i = 0; i < 250 && shown != colour; i++) {
            // Glide decodes on its own threads and waits for a laid-out frame.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Drawable drawable = view.getDrawable();
            if (drawable != null && drawable.getIntrinsicWidth() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.draw(new Canvas(bitmap));
                shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
            // Real sleeping gives the decoding threads time, which advancing the looper alone does
            // not.
            Thread.sleep(20);
        }
        assertEquals(colour, shown);
    }

    /**
     * Returns the background colour of thumbnail i, and the cast fails if that background is not a
     * ColorDrawable. Blue marks the selected thumbnail and black the others.
     */
    static int mark(LinearLayout thumbnails, int i) {
        return ((ColorDrawable) thumbnails.getChildAt(i).getBackground()).getColor();
    }

    @Test
    public void listsNewestFirstAndAThumbnailTapMovesTheMark() throws Exception {
        Activity screen = open();
        LinearLayout thumbnails = screen.findViewById(R.id.inner_main_linear);
        ImageView large = screen.findViewById(R.id.selected_image);
        // Only the two prefixed files are listed, newest first, and the first one is selected and
        // shown large.
        assertEquals(2, thumbnails.getChildCount());
        assertEquals(Color.BLUE, mark(thumbnails, 0));
        assertEquals(Color.BLACK, mark(thumbnails, 1));
        waitForColour(large, Color.GREEN);
        waitForColour((ImageView) thumbnails.getChildAt(1).findViewById(R.id.xml_view_full_image_view), Color.RED);

        // Tapping the second thumbnail moves the blue mark to it and shows the red, older picture
        // large.
        thumbnails.getChildAt(1).performClick();
        assertEquals(Color.BLACK, mark(thumbnails, 0));
        assertEquals(Color.BLUE, mark(thumbnails, 1));
        waitForColour(large, Color.RED);
    }

    @Test
    public void playOpensThePaintingScreenWithTheSelectedPicture() {
        Activity screen = open();
        ((LinearLayout) screen.findViewById(R.id.inner_main_linear)).getChildAt(1).performClick();
        // With older selected, play puts its path in currentImageName, and the same path with the
        // save folder swapped for the template folder in currentTemplateName.
        screen.findViewById(R.id.play_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(painting.getName(), next.getComponent().getClassName());
        assertEquals(older.getPath(), AppState.currentImageName);
        assertEquals(older.getPath().replace(AppState.saveFolderName, AppState.templateFolderName), AppState.currentTemplateName);
        // The scratch screen also gets index 1 from older's name, and its template copy must
        // exist.
        if (scratch()) {
            assertEquals(1, next.getIntExtra("PictureIndex", -1));
            assertTrue(new File(AppState.currentTemplateName).exists());
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnOk() {
        Activity screen = open();
        // This is the template counterpart of newer, which is selected on opening; delete must
        // remove it as well.
        File layer = new File(newer.getPath().replace(AppState.saveFolderName, AppState.templateFolderName));
        screen.findViewById(R.id.delete_button).performClick();
        // Cancelling keeps both files, so a second click is needed to reach the confirm path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(newer.exists());
        assertTrue(layer.exists());

        screen.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After OK only newer and its counterpart are gone, while older and its thumbnail remain.
        assertFalse(newer.exists());
        assertFalse(layer.exists());
        assertTrue(older.exists());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.inner_main_linear)).getChildCount());
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() {
        Activity screen = open();
        screen.findViewById(R.id.share_button).performClick();
        // Newer is still selected, so the send intent inside the chooser must carry it as a
        // content URI from the app's provider, ending in folder and name.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.miritor.scratchdraw.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + folder + "/" + newer.getName()));
        assertEquals("See My Coloring Page!", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Made with: Scratch Draw"));
    }

    @Test
    public void backGoesHomeWhenOpenedFromHome() {
        // sourceScreen is "splash" from savePictures, so both the back button and the system back
        // start SplashScreen, and afterwards currentImageName is empty.
        Activity screen = open();
        screen.findViewById(R.id.back_button).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = open();
        screen.onBackPressed();
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppState.currentImageName);
    }

    @Test
    public void backReturnsToThePaintingScreenThatOpenedIt() {
        // Saving from a painting screen opened with PictureIndex 2 adds a third picture, named
        // prefix_2_, before the gallery opens.
        Activity paint = start(painting, new Intent().putExtra("PictureIndex", 2));
        paint.findViewById(scratch() ? R.id.art_save_button : R.id.finger_save_button).performClick();
        String saved = AppState.currentImageName;
        if (scratch()) {
            ((ArtFun) paint).onMenuOption(2);
        } else {
            paint.findViewById(R.id.finger_gallery_button).performClick();
        }
        Activity screen = start(gallery, shadowOf(paint).getNextStartedActivity());
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.inner_main_linear)).getChildCount());
        // Back from a gallery opened by a painting screen returns to that painting class rather
        // than home, here with PictureIndex 3, and clears currentImageName.
        screen.findViewById(R.id.back_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(painting.getName(), next.getComponent().getClassName());
        assertTrue(new File(saved).getName().startsWith(prefix + "_2_"));
        assertEquals(3, next.getIntExtra("PictureIndex", -1));
        assertEquals("", AppState.currentImageName);
    }

    @Test
    public void nothingSavedSaysSoAndGoesHome() {
        // With the folder moved away there is nothing to list, so the gallery shows a toast,
        // starts SplashScreen and finishes.
        new File(storage, folder).renameTo(new File(storage, "elsewhere"));
        Activity screen = open();
        assertEquals("No images saved", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The painting screen's saved picture has gone since.
        AppState.sourceScreen = "ColoringBookGallery";
        AppState.currentImageName = newer.getPath();
        // Even with the source ColoringBookGallery and currentImageName pointing into the moved
        // folder, the gallery still goes home.
        screen = open();
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
