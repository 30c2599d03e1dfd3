/*
 * Runs the glow screen, where ImageManipulation draws over one picture. onCreate chooses the last
 * saved image if AppState names an existing file, else the background from the PictureIndex extra.
 * Buttons open a colour picker, a brush list and the gallery, or save the result. Colour,
 * thickness and eraser choices go straight to ImageManipulation, and a save records the new file's
 * path in AppState.currentImageName, which the next onCreate then opens.
 */
package com.quabetix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.miritor.scratchdraw.AppState;
import com.miritor.scratchdraw.ArtFun;
import com.miritor.scratchdraw.ImageManipulation;
import com.miritor.scratchdraw.R;
import com.quabetix.model.BrushItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Glow screen: ImageManipulation over a saved image or a background picture.
 */
public class FingerPaint extends BaseActivity implements View.OnClickListener,
		ColorPickerDialog.ColorPickedListener {
	ImageManipulation imageManipulation;
	int pictureIndex;
	/**
	 * Handed to the colour dialog and updated from its answer, so the picker reopens in the mode
	 * last used.
	 */
	private boolean basicMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_paint);
		imageManipulation = findViewById(R.id.image_manipulation);

		pictureIndex = getIntent().getIntExtra("PictureIndex", 0);
		File saved = new File(AppState.currentImageName);
		// An empty or stale path falls back to the resource picture; with no extra, that is
		// picture 0.
		Bitmap picture = !AppState.currentImageName.isEmpty() && saved.exists()
				? BitmapFactory.decodeFile(saved.getPath())
				: BitmapFactory.decodeResource(getResources(), ArtFun.backgroundIds[pictureIndex]);
		imageManipulation.setBackgroundImage(picture, true);

		findViewById(R.id.finger_color_button).setOnClickListener(this);
		findViewById(R.id.finger_brush_button).setOnClickListener(this);
		findViewById(R.id.finger_save_button).setOnClickListener(this);
		findViewById(R.id.finger_gallery_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.finger_color_button:
				new ColorPickerDialog(this, this, imageManipulation.getDrawColor(), basicMode).show();
				break;
			case R.id.finger_brush_button:
				showBrushes();
				break;
			case R.id.finger_save_button:
				savePicture();
				break;
			case R.id.finger_gallery_button:
				AppState.sourceScreen = "ColoringBookGallery";
				startActivity(new Intent(this, FingerGridActivity.class));
				finish();
				overridePendingTransition(0, 0);
				break;
		}
	}

	@Override
	public void onColorSelected(int color, boolean isBasicMode) {
		imageManipulation.setDrawColor(color);
		basicMode = isBasicMode;
	}

	/**
	 * The five thicknesses, then the eraser.
	 */
	private void showBrushes() {
		String[] labels = getResources().getStringArray(R.array.brushes);
		List<BrushItem> items = new ArrayList<BrushItem>();
		for (int i = 0; i < labels.length; i++) {
			// Rows 0 to 4 get the brush icon and any further rows get the eraser icon, matching
			// the click handler below.
			items.add(new BrushItem(labels[i], i < 5 ? R.color.brush : R.color.eraser));
		}
		new AlertDialog.Builder(this)
				.setAdapter(new ImageListAdapter(this, items), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A row under 5 turns the eraser off and passes the row index, 0 to 4, as
						// the thickness; any later row only turns the eraser on.
						if (which < 5) {
							imageManipulation.setIsEraserOn(false);
							imageManipulation.setThickness(which);
						} else {
							imageManipulation.setIsEraserOn(true);
						}
					}
				}).show();
	}

	private void savePicture() {
		String name = "ScratchDrawGlow_" + pictureIndex + "_" + System.currentTimeMillis() + ".png";
		try {
			// The folder is the app name with spaces turned into underscores, and the index again
			// sits between the first two underscores of the file name. On IOException,
			// currentImageName keeps its old value.
			AppState.currentImageName = ArtFun.savePng(imageManipulation.getDrawnImage(),
					getString(R.string.app_name).replace(' ', '_'), name);
			Toast.makeText(this, "Picture saved", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
		}
	}
}
