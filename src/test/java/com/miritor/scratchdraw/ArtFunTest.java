/*
 * Drives ArtFun in Robolectric with real pixels: strokes and taps go through DrawPathZoom, and the
 * assertions read the layer bitmap. There, alpha 0 means scratched through and an opaque pixel
 * means the layer is still present. Dialogs are opened through their buttons and worked through
 * their views, so the pen editor's stored preferences, the colour picker's reported choice, the
 * star menu options, saving and pinch zoom are all checked as a user would reach them. Each test
 * starts a fresh screen on picture 0 with a black layer.
 */
package com.miritor.scratchdraw;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.miritor.colorpicker.ColorPicker;
import com.miritor.view.DrawPathZoom;
import com.miritor.view.DrawPathZoom.ControlType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArtFunTest extends AppTest {
    ArtFun art;
    DrawPathZoom zoom;

    @Before
    public void openScreen() {
        art = start(ArtFun.class, new Intent());
        zoom = art.drawPathZoom;
    }

    Dialog openDialog(int button) {
        art.findViewById(button).performClick();
        idle();
        // Returns the most recently shown dialog, which is the one the button just opened.
        return ShadowDialog.getLatestDialog();
    }

    void choosePen(int... clicks) {
        Dialog dialog = openDialog(R.id.art_pen_button);
        // Clicks each view in turn, then lets queued main-thread work run, leaving the dialog as
        // the clicks left it.
        for (int id : clicks) dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void pencilStrokeScratchesTheLayerAlongItsPath() {
        stroke(zoom, 50, 150, 100);
        Bitmap layer = zoom.getBitmap();
        // The layer must be wider than 200 px for the untouched pixel at x 200 to exist; the pixel
        // 50 px below the stroke shows that the stroke's width is limited.
        assertTrue(layer.getWidth() > 200);
        assertEquals(0, alpha(layer, 100, 100));
        assertEquals(Color.BLACK, layer.getPixel(100, 150));
        assertEquals(Color.BLACK, layer.getPixel(200, 100));
    }

    @Test
    public void eraserPaintsTheLayerColourBack() {
        stroke(zoom, 50, 150, 100);
        // A size-5 eraser retraced along the same line refills the scratched pixel with the layer
        // colour.
        art.onPenChosen(5, ControlType.ERASE);
        stroke(zoom, 50, 150, 100);
        assertEquals(Color.BLACK, zoom.getBitmap().getPixel(100, 100));
    }

    @Test
    public void dotBrushTapScratches() {
        choosePen(R.id.pe_IvDotBrush);
        assertEquals(ControlType.DOTDRAW, zoom.getControlType());
        tap(zoom, 100, 100);
        assertEquals(0, alpha(zoom.getBitmap(), 100, 100));
        // A single tap scratches at its point, while 20 px away the layer stays fully opaque.
        assertEquals(255, alpha(zoom.getBitmap(), 120, 100));
    }

    @Test
    public void airbrushAndFountainPenStrokesScratch() {
        choosePen(R.id.pe_IvAm);
        stroke(zoom, 50, 150, 100);
        choosePen(R.id.pe_IvPm2);
        stroke(zoom, 50, 150, 200);
        assertEquals(0, alpha(zoom.getBitmap(), 100, 100));
        assertEquals(0, alpha(zoom.getBitmap(), 100, 200));
        // The pixel midway between the two strokes stays opaque, so each tool scratches only along
        // its own line.
        assertEquals(255, alpha(zoom.getBitmap(), 100, 150));
    }

    @Test
    public void blurFeltTipStrokeIsDrawn() {
        zoom.setControlType(ControlType.FELTTIP_MARKER1);
        // A non-transparent colour makes the marker paint rather than scratch, so the stroked
        // pixel changes away from black instead of turning clear.
        zoom.setColor(Color.WHITE);
        stroke(zoom, 50, 150, 100);
        assertNotEquals(Color.BLACK, zoom.getBitmap().getPixel(100, 100));
    }

    @Test
    public void penDialogPresetAndSeekBarWaitForOkWhileAToolTapClosesAtOnce() {
        android.content.SharedPreferences prefs = art.getSharedPreferences("PenEditorDialogSharePref", 0);
        // The size preset alone does not close the dialog; a tool tap after it waits for OK, which
        // stores the preset's 20 px and radio position 4.
        choosePen(R.id.pe_radioSize_4, R.id.pe_IvDotBrush);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pe_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(20f, prefs.getFloat("PenSize", 0), 0);
        assertEquals(4, prefs.getInt("RadioPosition", 0));
        tap(zoom, 100, 100);
        // At size 20, the tap scratches 15 px from its point but not 25 px.
        assertEquals(0, alpha(zoom.getBitmap(), 115, 100));
        assertEquals(255, alpha(zoom.getBitmap(), 125, 100));

        dialog = openDialog(R.id.art_pen_button);
        ((SeekBar) dialog.findViewById(R.id.pe_SeekBar)).setProgress(55);
        dialog.findViewById(R.id.pe_IvPencil).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pe_btn_ok).performClick();
        assertEquals(5.5f, prefs.getFloat("PenSize", 0), 0);
        assertEquals(ControlType.DRAW, zoom.getControlType());

        dialog = openDialog(R.id.art_pen_button);
        // With nothing else changed, a tool tap closes the dialog and stores the tool's enum name,
        // which ArtFun.onCreate reads back.
        dialog.findViewById(R.id.pe_IvEraser).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("ERASE", prefs.getString("ControlType", ""));
        assertEquals(ControlType.ERASE, zoom.getControlType());

        dialog = openDialog(R.id.art_pen_button);
        ((SeekBar) dialog.findViewById(R.id.pe_SeekBar)).setProgress(200);
        dialog.findViewById(R.id.pe_IvAm).performClick();
        // Cancel drops both the seek bar change and the airbrush choice, so the eraser and 5.5
        // remain.
        dialog.findViewById(R.id.pe_btn_cancel).performClick();
        assertEquals(ControlType.ERASE, zoom.getControlType());
        assertEquals(5.5f, prefs.getFloat("PenSize", 0), 0);

        dialog = openDialog(R.id.art_pen_button);
        dialog.findViewById(R.id.pe_radioSize_4).performClick();
        ((SeekBar) dialog.findViewById(R.id.pe_SeekBar)).setProgress(35);
        dialog.findViewById(R.id.pe_btn_ok).performClick();
        openDialog(R.id.art_pen_button).findViewById(R.id.pe_IvPencil).performClick();
        assertEquals(3.5f, prefs.getFloat("PenSize", 0), 0);
    }

    @Test
    public void colourDialogReportsPaletteOrWheelColourAndTheLayerTakesIt() {
        int[] palette = art.getResources().getIntArray(R.array.colors);
        Dialog dialog = openDialog(R.id.art_color_button);
        GridView grid = dialog.findViewById(R.id.dlg_cp_GridColor);
        // Palette position 3, confirmed with OK, becomes both ArtFun.currentColor and the layer's
        // fill.
        grid.performItemClick(null, 3, 0);
        dialog.findViewById(R.id.dlg_cp_BtnOk).performClick();
        assertEquals(palette[3], ArtFun.currentColor);
        assertEquals(palette[3], zoom.getBitmap().getPixel(100, 100));

        dialog = openDialog(R.id.art_color_button);
        ColorPicker wheel = dialog.findViewById(R.id.dlg_cp_ColorPicker);
        // The option reported back with the palette pick is passed into this dialog, so the wheel
        // opens with its selector shown; after the wheel pick, the next dialog opens without it.
        assertTrue(wheel.getColorSelectorOption());
        assertTrue(wheel.getWidth() > 0);
        // A touch off the wheel's centre picks a colour other than the palette one, which OK then
        // applies.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f + 5, wheel.getHeight() / 2f + 20);
        int wheelColour = wheel.getColor();
        assertNotEquals(palette[3], wheelColour);
        dialog.findViewById(R.id.dlg_cp_BtnOk).performClick();
        assertEquals(wheelColour, ArtFun.currentColor);
        assertEquals(wheelColour, zoom.getBitmap().getPixel(100, 100));

        dialog = openDialog(R.id.art_color_button);
        assertFalse(((ColorPicker) dialog.findViewById(R.id.dlg_cp_ColorPicker)).getColorSelectorOption());
        grid = dialog.findViewById(R.id.dlg_cp_GridColor);
        grid.performItemClick(null, 0, 0);
        // Cancel leaves the wheel colour in place even though another palette entry was chosen.
        dialog.findViewById(R.id.dlg_cp_BtnCancel).performClick();
        assertEquals(wheelColour, ArtFun.currentColor);
        assertEquals(wheelColour, zoom.getBitmap().getPixel(100, 100));

        stroke(zoom, 50, 150, 100);
        // The eraser now paints the wheel colour, since onColorPicked set the eraser colour too.
        art.onPenChosen(5, ControlType.ERASE);
        stroke(zoom, 50, 150, 100);
        assertEquals(wheelColour, zoom.getBitmap().getPixel(100, 100));
    }

    @Test
    public void colourWheelResizedDrawsAsOneLaidOutAtThatSize() {
        ColorPicker wheel = openDialog(R.id.art_color_button).findViewById(R.id.dlg_cp_ColorPicker);
        int size = wheel.getWidth() / 2;
        // Laying out the open wheel again at half size must draw exactly like a new picker of the
        // same colour laid out at that size, so the wheel's drawing follows its current size.
        wheel.layout(0, 0, size, size);
        ColorPicker fresh = new ColorPicker(art);
        fresh.setColor(wheel.getColor());
        fresh.layout(0, 0, size, size);
        assertTrue(drawn(fresh).sameAs(drawn(wheel)));
    }

    static int shownColour(ArtFun art) {
        Bitmap shown = ((BitmapDrawable) art.artImage.getDrawable()).getBitmap();
        // Samples the middle of the picture artImage shows; each test picture is one colour, so
        // this identifies it.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void starMenuRestartsRandomisesChoosesAndOpensTheGallery() {
        stroke(zoom, 50, 150, 100);
        // Restart refills the scratched pixel with black.
        openDialog(R.id.art_menu_button).findViewById(R.id.dlg_sm_TvRestartCurrentDrawing).performClick();
        assertEquals(Color.BLACK, zoom.getBitmap().getPixel(100, 100));

        stroke(zoom, 50, 150, 100);
        openDialog(R.id.art_menu_button).findViewById(R.id.dlg_sm_TvRandomBackground).performClick();
        assertEquals(Color.BLACK, zoom.getBitmap().getPixel(100, 100));
        // A random picture also refills the layer, and artImage shows the picture whose index
        // ArtFun now holds.
        assertEquals(backgroundColour(art.pictureIndex), shownColour(art));

        Dialog menu = openDialog(R.id.art_menu_button);
        LinearLayout thumbnails = menu.findViewById(R.id.dlg_sm_LlGallaryImage);
        assertEquals(ArtFun.backgroundIds.length, thumbnails.getChildCount());
        // Picks an index other than the current one, so the change is visible.
        int chosen = art.pictureIndex == 2 ? 1 : 2;
        ((android.view.ViewGroup) thumbnails.getChildAt(chosen)).getChildAt(0).performClick();
        // Tapping a thumbnail closes the menu and switches both the picture and the index.
        assertFalse(menu.isShowing());
        assertEquals(chosen, art.pictureIndex);
        assertEquals(backgroundColour(chosen), shownColour(art));

        openDialog(R.id.art_menu_button).findViewById(R.id.dlg_sm_Show_gallery).performClick();
        assertEquals("ColoringBookGallery", AppState.sourceScreen);
        assertEquals(GridActivity.class.getName(),
                shadowOf(art).getNextStartedActivity().getComponent().getClassName());
        assertTrue(art.isFinishing());
    }

    @Test
    public void saveWritesPictureAndLayerAndPlayRestoresTheLayer() {
        stroke(zoom, 50, 150, 100);
        art.findViewById(R.id.art_save_button).performClick();
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        File picture = new File(AppState.currentImageName);
        File layer = new File(AppState.currentTemplateName);
        // The picture index 0 appears between the first two underscores of the saved name.
        assertTrue(picture.getName().matches("IMGScratchDraw_0_\\d+\\.png"));
        assertEquals(new File(storage, AppState.saveFolderName), picture.getParentFile());
        // The layer file has the picture's name under the template folder.
        assertEquals(new File(new File(storage, AppState.templateFolderName), picture.getName()), layer);
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(picture.getPath());
        // In the saved picture, the scratched pixel shows the background and the untouched one
        // shows the black layer.
        assertEquals(backgroundColour(0), saved.getPixel(100, 100));
        assertEquals(Color.BLACK, saved.getPixel(100, 150));

        // The new screen loads the layer named by AppState.currentTemplateName, so the old scratch
        // is still clear and the new stroke scratches the restored layer.
        ArtFun again = start(ArtFun.class, new Intent().putExtra("PictureIndex", 0));
        Bitmap restored = again.drawPathZoom.getBitmap();
        assertEquals(0, alpha(restored, 100, 100));
        assertEquals(Color.BLACK, restored.getPixel(100, 150));
        stroke(again.drawPathZoom, 50, 150, 150);
        assertEquals(0, alpha(again.drawPathZoom.getBitmap(), 100, 150));
    }

    @Test
    public void pinchZoomsWhenTheZoomFlagIsOnAndThePictureFollows() {
        Dialog dialog = openDialog(R.id.art_pen_button);
        dialog.findViewById(R.id.pe_ChkZoomSelect).performClick();
        dialog.findViewById(R.id.pe_btn_ok).performClick();
        int width = art.artImage.getWidth();
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        touch(zoom, MotionEvent.ACTION_DOWN, 100, 100);
        float[][] steps = {{100, 120}, {60, 160}};
        // The second finger goes down as pointer index 1, then both move; the fingers start 20 px
        // apart and end 100 px apart.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE};
        for (int i = 0; i < 2; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = steps[i][0]; a.y = 100; b.x = steps[i][1]; b.y = 100;
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], 2, ids,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1f, 1f, 0, 0, 0, 0);
            zoom.dispatchTouchEvent(event);
        }
        // The scale is the ratio of those spans: 100 / 20 = 5.
        assertEquals(5.0, zoom.viewport.getScale(), 0.01);
        Bitmap shown = ((BitmapDrawable) art.artImage.getDrawable()).getBitmap();
        // The picture follows the zoom: artImage shows a bitmap about a fifth of the view's width,
        // still filled with picture 0's colour.
        assertEquals(width / 5, shown.getWidth(), 1);
        assertEquals(backgroundColour(0), shown.getPixel(10, 10));
    }
}
