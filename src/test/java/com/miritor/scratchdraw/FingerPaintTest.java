/*
 * Drives the FingerPaint screen under Robolectric and checks results through the drawing view's
 * bitmap, its fields and AppState. Strokes go through the drawing view, brush and colour choices
 * through the dialogs the buttons open, and save and gallery through their buttons. The save and
 * reopen tests meet through AppState.currentImageName: one reads it after saving, and the other
 * sets it before starting.
 */
package com.miritor.scratchdraw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.quabetix.FingerPaint;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class FingerPaintTest extends AppTest {
    FingerPaint paint;
    ImageManipulation layer;

    /**
     * Runs before every test, so paint and layer always belong to a newly started screen;
     * PictureIndex 1 is the index the save test later finds in the file name.
     */
    @Before
    public void openScreen() {
        paint = start(FingerPaint.class, new Intent().putExtra("PictureIndex", 1));
        layer = paint.findViewById(R.id.image_manipulation);
    }

    /**
     * Clicks list row row of the newest AlertDialog, which must be the one the brush button just
     * opened; row serves as both position and id. Row 5 turns on the eraser and row 2 sets
     * thickness 15.
     */
    void chooseBrush(int row) {
        paint.findViewById(R.id.finger_brush_button).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        list.getListView().performItemClick(null, row, row);
        idle();
    }

    @Test
    public void strokeClearsTheLayerAndTheEraserPaintsItBack() {
        // The stroke uncovers the background at (100,100) and leaves (100,150) black.
        stroke(layer, 50, 150, 100);
        Bitmap drawn = layer.getDrawnImage();
        assertEquals(backgroundColour(1), drawn.getPixel(100, 100));
        assertEquals(Color.BLACK, drawn.getPixel(100, 150));

        chooseBrush(5);
        assertTrue(layer.eraserOn);
        // With the eraser on, the same stroke paints black back over (100,100).
        stroke(layer, 50, 150, 100);
        assertEquals(Color.BLACK, layer.getDrawnImage().getPixel(100, 100));
    }

    @Test
    public void brushRowsSetThicknessAndTurnTheEraserOff() {
        // Row 5 comes first so the test shows that row 2 turns the eraser off again.
        chooseBrush(5);
        chooseBrush(2);
        assertFalse(layer.eraserOn);
        assertEquals(15, layer.thickness);
        stroke(layer, 50, 150, 100);
        // At thickness 15 the uncovered band reaches (100,112) but not (100,120).
        assertEquals(backgroundColour(1), layer.getDrawnImage().getPixel(100, 112));
        assertEquals(Color.BLACK, layer.getDrawnImage().getPixel(100, 120));
    }

    /**
     * Each call clicks the colour button again, so callers look up the wheel and radios on the
     * dialog it returns.
     */
    Dialog openColourDialog() {
        paint.findViewById(R.id.finger_color_button).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void colourDialogReportsWheelOrInitialColourAndKeepsTheMode() {
        Dialog dialog = openColourDialog();
        dialog.findViewById(R.id.radio1).performClick();
        // The wheel is the first child of color_parent_view; a press and then the set button take
        // the colour under (110,200) and dismiss the dialog.
        View wheel = ((LinearLayout) dialog.findViewById(R.id.color_parent_view)).getChildAt(0);
        touch(wheel, MotionEvent.ACTION_DOWN, 110, 200);
        dialog.findViewById(R.id.btnColorPickerSetColor).performClick();
        int picked = layer.getDrawColor();
        assertNotEquals(Color.BLACK, picked);
        assertFalse(dialog.isShowing());

        dialog = openColourDialog();
        // radio1 is still checked on reopening, so the chosen mode carries over between openings.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio1)).isChecked());
        wheel = ((LinearLayout) dialog.findViewById(R.id.color_parent_view)).getChildAt(0);
        // In this mode a press and release at (110,110) close the dialog by themselves with a new
        // colour, without the set button.
        touch(wheel, MotionEvent.ACTION_DOWN, 200, 110);
        touch(wheel, MotionEvent.ACTION_DOWN, 110, 110);
        touch(wheel, MotionEvent.ACTION_UP, 110, 110);
        assertFalse(dialog.isShowing());
        int tapped = layer.getDrawColor();
        assertNotEquals(picked, tapped);

        dialog = openColourDialog();
        // Choosing radio0 and closing leaves the draw colour unchanged, yet radio0 is still
        // checked at the next opening.
        dialog.findViewById(R.id.radio0).performClick();
        dialog.findViewById(R.id.btnColorPickerClose).performClick();
        assertEquals(tapped, layer.getDrawColor());
        assertTrue(((RadioButton) openColourDialog().findViewById(R.id.radio0)).isChecked());
    }

    @Test
    public void saveWritesTheFileTheGlowGalleryLists() {
        stroke(layer, 50, 150, 100);
        paint.findViewById(R.id.finger_save_button).performClick();
        // The file name carries PictureIndex 1 and a run of digits, and the saved PNG keeps the
        // pixel the stroke uncovered.
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        File saved = new File(AppState.currentImageName);
        assertEquals(new File(storage, "ScratchDraw"), saved.getParentFile());
        assertTrue(saved.getName().matches("ScratchDrawGlow_1_\\d+\\.png"));
        assertEquals(backgroundColour(1), android.graphics.BitmapFactory.decodeFile(saved.getPath()).getPixel(100, 100));
    }

    @Test
    public void openedWithASavedImageThatImageIsThePicture() throws Exception {
        // With currentImageName set and no PictureIndex extra, the stroke uncovers the saved
        // magenta picture.
        AppState.currentImageName = savedFile("ScratchDraw", "ScratchDrawGlow_1_5.png", Color.MAGENTA).getPath();
        FingerPaint again = start(FingerPaint.class, new Intent());
        ImageManipulation view = again.findViewById(R.id.image_manipulation);
        stroke(view, 50, 150, 100);
        assertEquals(Color.MAGENTA, view.getDrawnImage().getPixel(100, 100));
    }

    @Test
    public void galleryButtonOpensTheGlowGallery() {
        paint.findViewById(R.id.finger_gallery_button).performClick();
        // The gallery button records ColoringBookGallery as the source, starts the grid activity
        // and finishes this screen.
        assertEquals("ColoringBookGallery", AppState.sourceScreen);
        assertEquals("com.quabetix.FingerGridActivity",
                org.robolectric.Shadows.shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paint.isFinishing());
    }
}
