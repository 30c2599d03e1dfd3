/*
 * Lets the user browse, reopen, share and delete saved drawings. ImageLoadTask lists the saved
 * files into savedFiles off the main thread, and showThumbnails draws one thumbnail per path plus
 * a large preview. selectedIndex links the highlighted thumbnail to the savedFiles entry that
 * play, share and delete act on. Opening a drawing writes paths into the static AppState fields
 * and starts ArtFun with a picture index parsed from the file name, while navigateBack picks
 * ArtFun or SplashScreen from AppState.sourceScreen.
 */
package com.miritor.scratchdraw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("SetJavaScriptEnabled")
public class GridActivity extends Activity {
	LinearLayout thumbnailContainer;
	Button playButton;
	ImageView selectedImage;
	ImageButton deleteButton;
	ImageButton shareButton;
	ImageButton backButton;
	InterstitialAd interstitialAd;
	View itemView;
	ArrayList<String> savedFiles;
	int selectedIndex = 0;


	/**
	 * Expects AppState.currentImageName to hold a saved path. The index is the second
	 * underscore-separated part of the file name: IMGScratchDraw_7_1.png splits into
	 * IMGScratchDraw, 7 and 1.png, giving 7. A name with no underscore, or with a non-numeric
	 * second part, throws.
	 */
	public void openSelectedPicture() {
		int pictureIndex = Integer.valueOf(new File(AppState.currentImageName).getName().split("_")[1]);

		Intent myIntent = new Intent(GridActivity.this, ArtFun.class);
		myIntent.putExtra("PictureIndex", pictureIndex);
		savedFiles.clear();
		startActivity(myIntent);
		finish();
		// Passing zero for both animations switches screens without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		setContentView(R.layout.grid_activity);

		SplashScreen.forceGc();

		loadInterstitialAd();

		thumbnailContainer = findViewById(R.id.inner_main_linear);
		selectedImage = findViewById(R.id.selected_image);

		playButton = findViewById(R.id.play_button);
		shareButton = findViewById(R.id.share_button);
		deleteButton = findViewById(R.id.delete_button);
		backButton = findViewById(R.id.back_button);

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Template and outline paths are derived by swapping the save folder name for the
				// other folder names, and String.replace swaps every occurrence in the path.
				AppState.currentImageName = savedFiles.get(selectedIndex);
				AppState.currentTemplateName = savedFiles.get(selectedIndex).replace(AppState.saveFolderName, AppState.templateFolderName);
				AppState.currentFolderPath = savedFiles.get(selectedIndex).replace(AppState.saveFolderName, AppState.outlineFolderName);

				int pictureIndex = Integer.valueOf(new File(AppState.currentImageName).getName().split("_")[1]);

				Intent myIntent = new Intent(GridActivity.this, ArtFun.class);
				myIntent.putExtra("PictureIndex", pictureIndex);
				savedFiles.clear();
				startActivity(myIntent);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			navigateBack();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GridActivity.this);
				builder.setMessage("Are you sure you want to delete? ");
				// Deletes only when the image still exists. The template is removed if present,
				// the shared current names are cleared and the list is reloaded, and the reload
				// goes back through navigateBack if nothing is left.
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File savedImage = new File(savedFiles.get(selectedIndex));
						File savedTemplate = new File(savedFiles.get(selectedIndex).replace(AppState.saveFolderName, AppState.templateFolderName));

						if (savedImage.exists()) {
							AppState.currentImageName = "";
							AppState.currentTemplateName = "";
							savedImage.delete();

							if (savedTemplate.exists()) {
								savedTemplate.delete();
							}
							new ImageLoadTask(GridActivity.this).execute();
						}
					}
				});
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				Dialog dialog = builder.create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the current name means a later back press on the ColoringBookGallery
				// route goes to SplashScreen rather than ArtFun.
				AppState.currentImageName = "";
				File savedImage = new File(savedFiles.get(selectedIndex));

				Intent share = new Intent(Intent.ACTION_SEND);
				// The second setType replaces the first, so the MIME type sent is image/png.
				share.setType("plain/text");
				share.setType("image/png");
				// From API 24 up, a file URI in an intent throws FileUriExposedException, so a
				// FileProvider content URI is used; its authority must match the provider the app
				// declares.
				share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
						FileProvider.getUriForFile(GridActivity.this, "com.miritor.scratchdraw.provider", savedImage) :
						Uri.fromFile(savedImage));
				share.putExtra(Intent.EXTRA_SUBJECT, "See My Coloring Page!");

				String appLink = "Made with: Scratch Draw\n" + "\n"
						+ "https://play.google.com/store/apps/details?id=com.miritor.scratchdraw";
				share.putExtra(Intent.EXTRA_TEXT, appLink);

				startActivity(Intent.createChooser(share, "Share your drawing using: "));
			}
		});

		new ImageLoadTask(this).execute();
	}

	public void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// When the interstitial is dismissed, the picture named by AppState.currentImageName is
		// opened.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				openSelectedPicture();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});

		requestAd();
	}

	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("DEVICETESTJJ").build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Returns absolute paths of files whose names contain IMGScratchDraw, sorted ignoring case and
	 * then reversed, so a, B, c comes back as c, B, a. If the folder is missing, listFiles yields
	 * null, the loop throws, the empty catch swallows it and an empty list is returned.
	 */
	public ArrayList<String> listSavedImages() {
		ArrayList<String> files;
		ArrayList<String> newListValue;
		files = new ArrayList<String>();
		newListValue = new ArrayList<String>();
		File folder;
		String root;

		try {
			root = Environment.getExternalStorageDirectory() + File.separator + AppState.saveFolderName;
			folder = new File(root);
			File[] filesList = folder.listFiles();

			for (File file : filesList) {
				if (file.isFile() && file.getName().contains("IMGScratchDraw")) {
					files.add(file.getAbsolutePath());
				}
			}
			Collections.sort(files, new Comparator<String>() {
				public int compare(String o1, String o2) {
					return o1.compareToIgnoreCase(o2);
				}
			});

			// newest first: reverse the sorted order
			for (int i = files.size() - 1; i >= 0; i--) {
				newListValue.add(files.get(i));
			}
		} catch (Exception ex) {
		}

		return newListValue;
	}

	/**
	 * Requires a non-empty list, since the first path is loaded into the preview at once; the
	 * caller checks the size. Memory and disk caches are skipped on every load, so a file
	 * rewritten at the same path is read from disk again.
	 */
	private void showThumbnails(final ArrayList<String> paths) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		thumbnailContainer.removeAllViews();
		System.gc();

		selectedImage.setImageBitmap(null);

		Glide.with(this).load(paths.get(0)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(selectedImage);
		selectedIndex = 0;

		for (int i = 0; i < paths.size(); i++) {
			// Inflated without a parent, so the layout params are built and set by hand; the
			// margins are in pixels.
			itemView = layoutInflater.inflate(R.layout.my_inflater_layout, null, false);
			ImageView my_image = itemView.findViewById(R.id.xml_view_full_image_view);
			my_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			layoutParams.setMargins(10, 10, 10, 20);
			layoutParams.gravity = Gravity.CENTER;
			itemView.setLayoutParams(layoutParams);
			// This replaces the CENTER_INSIDE set above, so thumbnails are stretched to fill the
			// view.
			my_image.setScaleType(ImageView.ScaleType.FIT_XY);

			// Only the first thumbnail starts highlighted, matching selectedIndex 0.
			if (i == 0)
				itemView.setBackgroundColor(Color.BLUE);
			else
				itemView.setBackgroundColor(Color.BLACK);

			Glide.with(this).load(paths.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(my_image);
			thumbnailContainer.addView(itemView);

			itemView.setId(i);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Children are added in the same order as paths, so the position j of the
					// tapped view is its index in paths. That child turns blue and every other
					// child black.
					for (int j = 0; j < thumbnailContainer.getChildCount(); j++) {
						View cView = thumbnailContainer.getChildAt(j);

						if (cView == view) {
							selectedIndex = j;

							selectedImage.setImageBitmap(null);

							selectedImage.setBackgroundResource(0);
							Glide.with(GridActivity.this).load(paths.get(selectedIndex)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(selectedImage);

							cView.setBackgroundColor(Color.BLUE);
						} else {
							cView.setBackgroundColor(Color.BLACK);
						}
					}
					System.gc();
				}
			});
		}
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes this activity, then navigateBack starts the next screen.
		super.onBackPressed();
		navigateBack();
	}

	public void navigateBack() {
		// The comparison ignores case. From the splash route, or any other source name, state is
		// cleared and SplashScreen starts. From ColoringBookGallery, the selected drawing is
		// reopened in ArtFun unless the current name is empty or no saved files remain, as after a
		// delete, a share or an empty load.
		if (AppState.sourceScreen.equalsIgnoreCase("splash")) {
			AppState.currentImageName = "";
			AppState.currentTemplateName = "";
			savedFiles.clear();

			Intent i = new Intent(GridActivity.this,SplashScreen.class);
			startActivity(i);
			finish();

		}
		else if (AppState.sourceScreen.equalsIgnoreCase("ColoringBookGallery")) {
			if(AppState.currentImageName.isEmpty() || savedFiles.isEmpty()) {
				AppState.currentImageName = "";
				AppState.currentTemplateName = "";
				savedFiles.clear();

				Intent i = new Intent(GridActivity.this,SplashScreen.class);
				startActivity(i);
				finish();
			} else {
				AppState.currentImageName = savedFiles.get(selectedIndex);
				AppState.currentTemplateName = savedFiles.get(selectedIndex).replace(AppState.saveFolderName, AppState.templateFolderName);

				int pictureIndex = Integer.valueOf(new File(AppState.currentImageName).getName().split("_")[1]);

				Intent myIntent = new Intent(GridActivity.this, ArtFun.class);
				myIntent.putExtra("PictureIndex", pictureIndex);
				savedFiles.clear();

				// Cleared only after the index has been computed, so the PictureIndex extra alone
				// carries the selection to ArtFun.
				AppState.currentImageName = "";
				AppState.currentTemplateName = "";

				startActivity(myIntent);
				finish();
			}

		}
		else {
			AppState.currentImageName = "";
			AppState.currentTemplateName = "";
			savedFiles.clear();

			Intent i = new Intent(GridActivity.this,SplashScreen.class);
			startActivity(i);
			finish();
		}
		overridePendingTransition(0, 0);
	}

	/**
	 * Shows a progress dialog that cannot be cancelled and fills savedFiles in the background.
	 * Back on the UI thread it shows the thumbnails, or, if the list is empty, shows a toast and
	 * calls navigateBack. An error message only produces a toast and leaves the screen as it is.
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		Context context;
		String errorMessage = "";

		public ImageLoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading images, please wait.....");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				errorMessage = "";

				savedFiles = listSavedImages();
			} catch (Exception e) {
				errorMessage = e + "";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();

			if (errorMessage.isEmpty()) {
				if (savedFiles.size() > 0) {
					showThumbnails(savedFiles);
				} else {
					Toast.makeText(getApplicationContext(), "No images saved", Toast.LENGTH_LONG).show();
					navigateBack();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Error found try again", Toast.LENGTH_LONG).show();
			}
		}
	}
}
