/*
 * Runs the scratch screen: a background picture in artImage under a layer that DrawPathZoom draws,
 * with buttons for the star menu, pen editor, colour picker and saving. onCreate picks the picture
 * from the PictureIndex extra, loads a saved layer when AppState names one, and restores the last
 * tool from shared preferences. Dialogs call back through the listener methods, which change the
 * tool, the layer colour or the picture. Saving writes the combined picture and the layer alone
 * under the same file name in two folders, and records both paths in AppState for the galleries
 * and the next visit.
 */
package com.miritor.scratchdraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritor.colorpicker.ColorPickerDialog;
import com.miritor.dialog.StarMenuDialog;
import com.miritor.view.DrawPathZoom;
import com.miritor.view.PenEditorDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Scratch screen: a picture under a layer of one colour that DrawPathZoom's tools scratch away.
 */
public class ArtFun extends Activity implements View.OnClickListener, StarMenuDialog.MenuListener,
        PenEditorDialog.PenChosenListener, ColorPickerDialog.ColorPickedListener {

    /**
     * Indexes into this array are what the PictureIndex extra, pictureIndex and the saved file
     * names carry; FingerPaint reads the array too.
     */
    public static int[] backgroundIds = {R.drawable.background1, R.drawable.background2,
            R.drawable.background3, R.drawable.background4};
    public static int selectedOption = 0;
    public static long lastUpdateTime = 0;
    /** Colour of the scratch layer. */
    public static int currentColor = Color.BLACK;

    public ImageView artImage;
    DrawPathZoom drawPathZoom;
    int pictureIndex;
    /**
     * These two are carried from one colour dialog to the next: onColorPicked stores what the
     * dialog reports, and the colour button passes it back in.
     */
    private boolean showSelector = false;
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_fun);
        artImage = findViewById(R.id.art_image);
        drawPathZoom = findViewById(R.id.draw_path_zoom);
        drawPathZoom.setImageZoomObj(this);

        // With no extra the first picture is shown; an index outside backgroundIds would throw
        // here.
        pictureIndex = getIntent().getIntExtra("PictureIndex", 0);
        artImage.setImageResource(backgroundIds[pictureIndex]);

        // A gallery's play sets the template: its layer goes in before the first layout.
        File template = new File(AppState.currentTemplateName);
        // The layer is restored only when a path is set and the file still exists; otherwise
        // DrawPathZoom keeps its own fresh layer.
        if (!AppState.currentTemplateName.isEmpty() && template.exists()) {
            drawPathZoom.setBitmap(BitmapFactory.decodeFile(template.getPath()));
        }

        String tool = getSharedPreferences("PenEditorDialogSharePref", PenEditorDialog.prefMode)
                .getString("ControlType", "");
        // The pen editor stores the tool's enum name, so "ERASE" comes back as ControlType.ERASE;
        // with nothing stored, the pencil (DRAW) is used.
        drawPathZoom.setControlType(TextUtils.isEmpty(tool)
                ? DrawPathZoom.ControlType.DRAW : DrawPathZoom.ControlType.valueOf(tool));
        // The transparent pen colour makes every tool scratch (DST_OUT); it also sets up the
        // marker paints, after the tool is known.
        drawPathZoom.setColor(Color.TRANSPARENT);

        findViewById(R.id.art_menu_button).setOnClickListener(this);
        findViewById(R.id.art_pen_button).setOnClickListener(this);
        findViewById(R.id.art_color_button).setOnClickListener(this);
        findViewById(R.id.art_save_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.art_menu_button:
                new StarMenuDialog(this).show();
                break;
            case R.id.art_pen_button:
                new PenEditorDialog(this).show();
                break;
            case R.id.art_color_button:
                new ColorPickerDialog(this, currentColor, showSelector, selectedIndex, this).show();
                break;
            case R.id.art_save_button:
                savePicture();
                break;
        }
    }

    /**
     * What artImage shows, at its size.
     */
    public Bitmap captureCanvas() {
        // Takes artImage's current width and height, so it gives a usable bitmap only after
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(artImage.getWidth(), artImage.getHeight(), Bitmap.Config.ARGB_8888);
        artImage.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void showBackground(int index) {
        pictureIndex = index;
        artImage.setImageResource(backgroundIds[index]);
        // The next touch or clearCanvas captures the new picture.
        drawPathZoom.overlayLoaded = false;
    }

    @Override
    public void onMenuOption(int option) {
        switch (option) {
            case 0:
                drawPathZoom.clearCanvas();
                break;
            case 1:
                // Option 1 picks a random picture, possibly the current one, and also clears the
                // layer.
                showBackground(new Random().nextInt(backgroundIds.length));
                drawPathZoom.clearCanvas();
                break;
            case 2:
                // Marks the gallery as opened from here, then replaces this screen with it without
                // a transition.
                AppState.sourceScreen = "ColoringBookGallery";
                startActivity(new Intent(this, GridActivity.class));
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onImageChosen(int artId) {
        // Maps a resource id from the menu's thumbnails back to its index; an id that is not in
        // backgroundIds leaves the picture as it is.
        for (int i = 0; i < backgroundIds.length; i++) {
            if (backgroundIds[i] == artId) {
                showBackground(i);
            }
        }
    }

    @Override
    public void onPenChosen(float penSize, DrawPathZoom.ControlType controlType) {
        drawPathZoom.setPencilSize(penSize);
        drawPathZoom.setControlType(controlType);
    }

    @Override
    public void onColorPicked(int color, boolean showSelector, int selectedIndex) {
        this.showSelector = showSelector;
        this.selectedIndex = selectedIndex;
        currentColor = color;
        // Setting both the eraser colour and the canvas colour refills the layer with the new
        // colour and makes the eraser paint that same colour back, as the tests check.
        drawPathZoom.setEraserColor(color);
        drawPathZoom.setCanvasColor(color);
    }

    /**
     * Saves the picture with the layer over it, and the layer alone under the template folder.
     */
    private void savePicture() {
        Bitmap layer = drawPathZoom.getBitmap();
        // The saved picture takes the layer's size, and the background drawable is stretched to it
        // before the layer is drawn over. Scratched pixels therefore show the background, and the
        // rest show the layer.
        Bitmap picture = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Drawable background = getResources().getDrawable(backgroundIds[pictureIndex]);
        background.setBounds(0, 0, picture.getWidth(), picture.getHeight());
        background.draw(canvas);
        canvas.drawBitmap(layer, 0, 0, null);

        // The picture index sits between the first two underscores; for example, index 3 gives
        // "IMGScratchDraw_3_" followed by the time in milliseconds. This is what the galleries
        // read back with split("_")[1].
        String name = "IMGScratchDraw_" + pictureIndex + "_" + System.currentTimeMillis() + ".png";
        try {
            // Both files share the name, so a gallery can reach the layer by swapping the folder
            // name in the picture's path. If the first write fails, neither path changes; if only
            // the second fails, the image path is updated but the template path is not.
            AppState.currentImageName = savePng(picture, AppState.saveFolderName, name);
            AppState.currentTemplateName = savePng(layer, AppState.templateFolderName, name);
            Toast.makeText(this, "Picture saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the bitmap as PNG to a folder under external storage, creating it; returns the path.
     */
    public static String savePng(Bitmap bitmap, String folderName, String fileName) throws IOException {
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // throws IOException to the caller.
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        File file = new File(folder, fileName);
        FileOutputStream out = new FileOutputStream(file);
        // The finally block closes the stream even when compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
