/*
 * Lists drawings saved in an external storage folder named after the app, shows them as a strip of
 * thumbnails with a large preview of the selected one, and lets the user open, share or delete it.
 * A LoadImagesTask fills imagePaths off the main thread and then calls showImages, which resets
 * selectedIndex to 0. The button handlers read imagePaths.get(selectedIndex), so they depend on a
 * finished load with at least one image. The chosen file and paths derived from it reach the next
 * screen through static AppState fields, and imagePaths is cleared before each finish() call.
 */
package com.quabetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.miritor.scratchdraw.AppState;
import com.miritor.scratchdraw.R;
import com.miritor.scratchdraw.SplashScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("SetJavaScriptEnabled")
public class FingerGridActivity extends Activity {
	LinearLayout innerMainLinear;
	ArrayList<String> imagePaths;
	ImageButton deleteButton, shareButton, backButton;
	Button playButton;
	ImageView selectedImage;
	View itemView;
	InterstitialAd interstitialAd;
	/**
	 * Index into imagePaths; it matches the child position in innerMainLinear because thumbnails
	 * are added in list order.
	 */
	int selectedIndex = 0;
	/**
	 * Reached from the interstitial ad's close callback; it sets only the image name, unlike the
	 * play button, which also derives the template and folder paths.
	 */
	public void openPaintActivity() {
		AppState.currentImageName = imagePaths.get(selectedIndex);
		Intent intent = new Intent(FingerGridActivity.this,
				FingerPaint.class);
		imagePaths.clear();
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(R.layout.grid_activity);
		SplashScreen.forceGc();
		setupAd();

		innerMainLinear = findViewById(R.id.inner_main_linear);
		selectedImage = findViewById(R.id.selected_image);
		playButton = findViewById(R.id.play_button);
		shareButton = findViewById(R.id.share_button);
		deleteButton = findViewById(R.id.delete_button);
		backButton = findViewById(R.id.back_button);

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Sibling paths come from swapping folder names in the saved path; String.replace
				// changes every occurrence, so with folder names "A" and "B", "/x/A/p.png" becomes
				// "/x/B/p.png".
				AppState.currentImageName = imagePaths.get(selectedIndex);
				AppState.currentTemplateName = imagePaths.get(selectedIndex)
						.replace(AppState.saveFolderName,
								AppState.templateFolderName);
				AppState.currentFolderPath = imagePaths.get(selectedIndex)
						.replace(AppState.saveFolderName,
								AppState.outlineFolderName);
				AppState.currentImageName = imagePaths.get(selectedIndex);
				Intent intent = new Intent(FingerGridActivity.this,
						FingerPaint.class);
				imagePaths.clear();
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				navigateBack();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FingerGridActivity.this);
				builder.setMessage("Are you sure you want to delete? ");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The matching template file is found by the same folder-name swap
								// and is removed only when the saved file exists; the list is then
								// reloaded, which resets the selection to the first image or
								// navigates back if none remain.
								File deleteFile = new File(
										imagePaths.get(selectedIndex));
								File deleteInnerPath = new File(
										imagePaths.get(selectedIndex).replace(
												AppState.saveFolderName,
												AppState.templateFolderName));
								if (deleteFile.exists()) {
									AppState.currentImageName = "";
									AppState.currentTemplateName = "";
									deleteFile.delete();
									if (deleteInnerPath.exists()) {
										deleteInnerPath.delete();
									}
									new LoadImagesTask(FingerGridActivity.this)
											.execute();
								}
							}
						});
				// The empty handler still closes the dialog on NO, because AlertDialog buttons
				// dismiss it by default.
				builder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				android.app.AlertDialog dialog = builder.create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppState.currentImageName = "";
				File sharedFile = new File(imagePaths.get(selectedIndex));
				Intent share = new Intent(Intent.ACTION_SEND);
				// The later setType call replaces this one, so the intent goes out as image/png.
				share.setType("plain/text");

				share.setType("image/png");
				// Above API 23 the file is exposed through FileProvider as a content URI; older
				// versions pass a plain file URI.
				Uri attachmentUri = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider
						.getUriForFile(FingerGridActivity.this,
								"com.miritor.scratchdraw.provider",
								sharedFile) : Uri.fromFile(sharedFile);

				share.putExtra(android.content.Intent.EXTRA_STREAM, attachmentUri);
				share.putExtra(Intent.EXTRA_SUBJECT, "See My Coloring Page!");
				share.putExtra(
						Intent.EXTRA_TEXT,
						"Made with: Scratch Draw\n\nhttps://play.google.com/store/apps/details?id=com.example.drawapp");

				startActivity(Intent.createChooser(share,
						"Share your drawing using: "));

			}
		});

		// Loading runs after the handlers are wired; imagePaths is assigned only when the task's
		// background step completes.
		LoadImagesTask loadImagesTask = new LoadImagesTask(this);
		loadImagesTask.execute();

	}

	public void setupAd() {
		// Create an InterstitialAd object.
		interstitialAd = new InterstitialAd(this);
		// Set the ad unit ID.
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Listening to ad events.
		interstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				openPaintActivity();
			}

			public void onAdOpened() {
				super.onAdOpened();

			}

		});

		requestAd();
	}

	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("DEVICETESTJJ").build();
		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);
	}

	public ArrayList<String> loadSavedImages() {
		ArrayList<String> urlPaths = new ArrayList<String>();
		File mainFolder;
		try {
			String fullPath = ""; 
			String savedImageFolder = getString(R.string.app_name).replace(
					' ', '_');
			// The folder is the app name with spaces turned into underscores, directly under
			// external storage.
			fullPath = Environment.getExternalStorageDirectory()
					+ File.separator + savedImageFolder;
			Log.e("FingerGridActivity", fullPath);
			mainFolder = new File(fullPath);
			// listFiles returns null when the folder is missing or unreadable; the loop then
			// throws, and the catch below returns the list as gathered so far, which here is
			// empty.
			File[] listFile = mainFolder.listFiles();
			for (File file : listFile) {
				if (file.isFile()) {
					// Only plain files whose name contains the fixed marker are kept; subfolders
					// and other files are skipped.
					if (file.getName().contains("ScratchDrawGlow_")) {
						urlPaths.add(file.getAbsolutePath());
					}
				}
			}
			// Sorting ascending while ignoring case, then reversing, gives descending order; for
			// example "a.png", "B.png" becomes "B.png", "a.png".
			Collections.sort(urlPaths, new Comparator<String>() {
				public int compare(String string1, String string2) {
					return compareNames(string1, string2);
				}

				public int compareNames(String string1, String string2) {
					return string1.compareToIgnoreCase(string2);
				}
			});
			Collections.reverse(urlPaths);

		} catch (Exception e) {

		}

		return urlPaths;
	}

	/**
	 * Expects a non-empty list because it reads images.get(0); showResult calls it only when
	 * imagePaths has elements.
	 */
	private void showImages(final ArrayList<String> images) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		innerMainLinear.removeAllViews();
		System.gc();
		selectedImage.setImageBitmap(null);

		// Both Glide caches are bypassed, so every load reads the file from disk, and a file
		// rewritten under the same path is not served from cache.
		Glide.with(this).load(images.get(0)).diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true).into(selectedImage);
		selectedIndex = 0;
		for (int i = 0; i < images.size(); i++) {
			itemView = inflater.inflate(R.layout.my_inflater_layout, null,
					false);
			ImageView fullImageView = itemView
					.findViewById(R.id.xml_view_full_image_view);
			fullImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imageParams.setMargins(10, 10, 10, 20);
			imageParams.gravity = Gravity.CENTER;
			itemView.setLayoutParams(imageParams);
			// This later call overrides the CENTER_INSIDE set above, so thumbnails stretch to the
			// view's bounds.
			fullImageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// Blue marks the selected thumbnail and black the rest; the first starts selected to
			// match selectedIndex 0.
			if (i == 0) {
				itemView.setBackgroundColor(Color.BLUE);
			} else {
				itemView.setBackgroundColor(Color.BLACK);
			}

			Glide.with(this).load(images.get(i))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.skipMemoryCache(true).into(fullImageView);

			innerMainLinear.addView(itemView);
			// The click handler does not use this id; it finds the index by comparing each child
			// with the clicked view and recolors all children in one pass.
			itemView.setId(i);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					for (int i = 0; i < innerMainLinear.getChildCount(); i++) {
						View childView = innerMainLinear.getChildAt(i);

						if (childView == arg0) {
							selectedIndex = i;
							selectedImage.setImageBitmap(null);
							selectedImage.setBackgroundResource(0);

							Glide.with(FingerGridActivity.this)
									.load(images.get(selectedIndex))
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.skipMemoryCache(true).into(selectedImage);

							childView.setBackgroundColor(Color.BLUE);
						} else {
							childView.setBackgroundColor(Color.BLACK);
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
		// The default back handling finishes this activity first; navigateBack then starts the
		// next screen.
		super.onBackPressed();
		navigateBack();
	}

	public void navigateBack() {
		// The target is chosen from AppState.sourceScreen, compared ignoring case; the splash
		// branch and the fallback branch do the same thing.
		if (AppState.sourceScreen.equalsIgnoreCase("splash")) {
			AppState.currentImageName = "";
			AppState.currentTemplateName = "";
			imagePaths.clear();
			startActivity(new Intent(this, SplashScreen.class));
			finish();
		} else if (AppState.sourceScreen.equalsIgnoreCase("ColoringBookGallery")) {
			// An empty current image name or list goes to the splash screen, like the other
			// branches.
			if (AppState.currentImageName.isEmpty() || imagePaths.isEmpty()) {
				AppState.currentImageName = "";
				AppState.currentTemplateName = "";
				imagePaths.clear();
				startActivity(new Intent(this, SplashScreen.class));
				finish();
			} else {
				// Example: a file named "P_7_a.png" splits into "P", "7", "a.png", so PictureIndex
				// 7 is passed to FingerPaint.
				AppState.currentImageName = imagePaths.get(selectedIndex);
				AppState.currentTemplateName = imagePaths.get(selectedIndex)
						.replace(AppState.saveFolderName,
								AppState.templateFolderName);
				// The second "_"-separated piece of the file name must parse as an integer, or
				// Integer.valueOf throws.
				String strArray[] = new File(AppState.currentImageName).getName().split("_");
				int pictureIndex = Integer.valueOf(strArray[1]);
				Intent intent = new Intent(this, FingerPaint.class);
				intent.putExtra("PictureIndex", pictureIndex);
				// The names set just above are emptied again before starting FingerPaint, so the
				// index travels in the extra while the shared names are left empty.
				imagePaths.clear();
				AppState.currentImageName = "";
				AppState.currentTemplateName = "";
				startActivity(intent);
				finish();
			}

		} else {
			AppState.currentImageName = "";
			AppState.currentTemplateName = "";
			imagePaths.clear();
			startActivity(new Intent(this, SplashScreen.class));
			finish();
		}
		overridePendingTransition(0, 0);
	}

	public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Empty means success; showResult checks it to choose between listing the images and
		 * showing an error toast.
		 */
		String loadError = "";
		private Context context;
		private ProgressDialog progressDialog;

		public LoadImagesTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				loadError = "";
				// Assigns the outer activity's field from the background thread; onPostExecute
				// reads it afterwards on the main thread.
				imagePaths = loadSavedImages();
			} catch (Exception exception) {
				loadError = "" + exception;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setMessage("Loading images, please wait.....");
			// Not cancelable, so the user cannot act on the screen until loading ends and
			// showResult dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected void showResult(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (loadError.isEmpty()) {
				// An empty result shows a toast and navigates back, and with the list empty every
				// branch of navigateBack lands on the splash screen.
				if (imagePaths.size() > 0) {
					showImages(imagePaths);
				} else {
					Toast.makeText(getApplicationContext(), "No images saved",
							Toast.LENGTH_LONG).show();
					navigateBack();
				}
			} else {
				// An error only shows a toast; the activity stays open without thumbnails.
				Toast.makeText(getApplicationContext(),
						"Error found try again", Toast.LENGTH_LONG).show();
			}

		}

	}
}
