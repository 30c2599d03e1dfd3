/*
 * Shows a menu dialog with restart, random background and gallery options plus a row of background
 * thumbnails, and forwards the chosen option or thumbnail to the hosting Context through
 * MenuListener. The host must implement MenuListener, since the constructor casts the context to
 * it. Restart and random background clear the shared AppState image and template names before
 * reporting, and every option, thumbnail pick and cancel dismisses the dialog.
 */
package com.miritor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritor.scratchdraw.AppState;
import com.miritor.scratchdraw.ArtFun;
import com.miritor.scratchdraw.R;
import com.miritor.scratchdraw.SplashScreen;
import com.miritor.scratchdraw.adapter.ArtAdapter;

public class StarMenuDialog extends Dialog implements ArtAdapter.ArtSelectListener {

    private Context context;
    private TextView restartText, randomBackgroundText, chooseBackgroundText, showGalleryText;
    private LinearLayout galleryLayout;
    private Button cancelButton;
    private MenuListener listener;

    //5 minutes in milliseconds
    long idleTimeout = 5 * 60 * 1000;

    public StarMenuDialog(Context context) {
        super(context);
        this.context = context;
        // Throws ClassCastException when the context does not implement MenuListener.
        listener = (MenuListener) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_star_menu);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        restartText = findViewById(R.id.dlg_sm_TvRestartCurrentDrawing);

        randomBackgroundText = findViewById(R.id.dlg_sm_TvRandomBackground);

        chooseBackgroundText = findViewById(R.id.dlg_sm_TvChooseBackground);

        showGalleryText = findViewById(R.id.dlg_sm_Show_gallery);

        galleryLayout = findViewById(R.id.dlg_sm_LlGallaryImage);
        cancelButton = findViewById(R.id.dlg_sm_BtnCancel);

        populateGallery();

        restartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.currentImageName = "";
                AppState.currentTemplateName = "";
                // Option 0 is restart; 1 and 2 below are random background and show gallery.
                listener.onMenuOption(0);
                dismiss();
            }
        });

        randomBackgroundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.currentImageName = "";
                AppState.currentTemplateName = "";
                listener.onMenuOption(1);
                dismiss();
            }
        });

        showGalleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMenuOption(2);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void populateGallery() {
        ArtAdapter adapter = new ArtAdapter(context, StarMenuDialog.this);
        // Removing the existing children first keeps repeat calls from doubling the row.
        galleryLayout.removeAllViews();

        // Builds one view per ArtFun.backgroundIds entry up front, with no recycling, because a
        // LinearLayout has no adapter; this dialog is passed to the adapter as its
        // ArtSelectListener.
        for (int i = 0; i < ArtFun.backgroundIds.length; i++) {
            galleryLayout.addView(adapter.getView(i, null, galleryLayout));
        }
    }

    @Override
    public void onArtSelected(int BackgroundId) {

        // Counts picks in a static field shared with the rest of the app, so the count outlives
        // this dialog.
        ArtFun.selectedOption += 1;

        if ((SplashScreen.appUseCount > 4) && (ArtFun.selectedOption < 2)) {
            long lastUpdateTime = ArtFun.lastUpdateTime;
        }
        // Passes the chosen background id to the host, then closes the menu.
        listener.onImageChosen(BackgroundId);
        dismiss();
    }

    /**
     * Implemented by the host context: onMenuOption receives 0, 1 or 2 from the text options, and
     * onImageChosen receives a background id from the gallery.
     */
    public interface MenuListener {
        void onMenuOption(int option);

        void onImageChosen(int ArtId);
    }
}
