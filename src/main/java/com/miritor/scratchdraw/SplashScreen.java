/*
 * Shows the home menu and opens the chosen screen in place of this one, clearing or setting the
 * shared AppState first. The first two rows start drawing afresh, and the later rows open a
 * gallery marked as opened from here. It also shows or hides its AdView when told to.
 */
package com.miritor.scratchdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miritor.adapter.ItemAdapter;
import com.quabetix.FingerGridActivity;
import com.quabetix.FingerPaint;

/**
 * Home screen: opens the scratch and glow screens and their galleries, and hosts the AdView.
 */
public class SplashScreen extends Activity implements AdView.AdVisibilityListener {
    public static int appUseCount = 0;
    public static int adIndex = Context.MODE_PRIVATE;

    private AdView adView;

    public static void forceGc() {
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counts creations of this screen for the life of the process, since the field is static.
        appUseCount++;
        setContentView(R.layout.splash_screen);
        adView = findViewById(R.id.splash_ad);

        ListView menuList = findViewById(R.id.splash_list);
        menuList.setAdapter(new ItemAdapter(this, R.layout.adp_one_menu_list,
                getResources().getStringArray(R.array.splash_menu)));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> screen;
                // Rows 0 and 1 clear the saved image and template paths, so ArtFun and FingerPaint
                // start from a plain picture rather than the last save. Row 0 opens the scratch
                // screen and row 1 the glow screen.
                if (position < 2) {
                    AppState.currentImageName = "";
                    AppState.currentTemplateName = "";
                    screen = position == 0 ? ArtFun.class : FingerPaint.class;
                } else {
                    AppState.sourceScreen = "splash";
                    // Row 2 opens GridActivity; every later row opens FingerGridActivity.
                    screen = position == 2 ? GridActivity.class : FingerGridActivity.class;
                }
                startActivity(new Intent(SplashScreen.this, screen));
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onAdVisibilityChanged(boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
