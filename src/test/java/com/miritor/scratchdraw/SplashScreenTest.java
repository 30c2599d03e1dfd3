/*
 * Checks the home screen's menu list and its ad view. It covers the four rows' labels and
 * dividers, which screen each row opens and the AppState it leaves, hiding the ad when none is
 * found, and the preference values written by the ad's close and later buttons.
 */
package com.miritor.scratchdraw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTest {

    @Test
    public void listsFourRowsWithOnlyTheLastDividerHidden() {
        SplashScreen home = start(SplashScreen.class, new Intent());
        ListView list = home.findViewById(R.id.splash_list);
        String[] labels = home.getResources().getStringArray(R.array.splash_menu);
        assertEquals(4, list.getCount());
        for (int i = 0; i < 4; i++) {
            // Rows are built straight from the adapter, so all four are checked even if not laid
            // out; only the last row's divider bar is INVISIBLE.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.adp_oml_tv_item)).getText().toString());
            assertEquals(i == 3 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.adp_oml_bar).getVisibility());
        }
    }

    @Test
    public void eachRowOpensItsScreen() {
        String[] screens = {"com.miritor.scratchdraw.ArtFun", "com.quabetix.FingerPaint",
                "com.miritor.scratchdraw.GridActivity", "com.quabetix.FingerGridActivity"};
        // Each pass resets AppState and starts a new home screen, so one row's click cannot affect
        // the next row's checks.
        for (int i = 0; i < 4; i++) {
            AppState.currentImageName = "old.png";
            AppState.currentTemplateName = "old.png";
            AppState.sourceScreen = "";
            SplashScreen home = start(SplashScreen.class, new Intent());
            ListView list = home.findViewById(R.id.splash_list);
            list.performItemClick(list.getChildAt(i), i, i);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i], next.getComponent().getClassName());
            // Rows 0 and 1 open the painting screens and clear both names and the source. Rows 2
            // and 3 open the galleries, keep the names and set the source to "splash", which the
            // gallery tests use to send back navigation home.
            assertEquals(i < 2 ? "" : "old.png", AppState.currentImageName);
            assertEquals(i < 2 ? "" : "old.png", AppState.currentTemplateName);
            assertEquals(i < 2 ? "" : "splash", AppState.sourceScreen);
        }
    }

    @Test
    public void withNoAdServerTheAdIsHidden() {
        SplashScreen home = start(SplashScreen.class, new Intent());
        AdView ad = home.findViewById(R.id.splash_ad);
        // Showing the ad first makes the later GONE a change caused by the load result.
        home.onAdVisibilityChanged(true);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The load task of a new AdView asks the server, finds no ad and tells the screen.
        AdView another = new AdView(home, null);
        idle();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(View.GONE, another.findViewById(R.id.adWebView).getVisibility());
    }

    @Test
    public void closeAndLaterStoreTheirFlagsAndHideTheAd() {
        SplashScreen home = start(SplashScreen.class, new Intent());
        AdView ad = home.findViewById(R.id.splash_ad);
        SharedPreferences prefs = home.getSharedPreferences("12HourSharePref", SplashScreen.adIndex);
        long before = System.currentTimeMillis();

        ad.setVisibility(View.VISIBLE);
        ad.findViewById(R.id.baclose).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        // Each default passed to a getter is the opposite of the expected value, so a key that was
        // never written fails. Close sets the 30-minute pair and resets the 12-hour pair to false
        // and 0.
        assertTrue(prefs.getBoolean("Flag30Min", false));
        assertTrue(prefs.getLong("Date30Min", 0) >= before);
        assertEquals(false, prefs.getBoolean("Flag12Hour", true));
        assertEquals(0, prefs.getLong("Date12Hour", -1));

        ad.setVisibility(View.VISIBLE);
        ad.findViewById(R.id.button_later).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        // Later does the reverse, so after either click only that button's pair is set.
        assertEquals(false, prefs.getBoolean("Flag30Min", true));
        assertEquals(0, prefs.getLong("Date30Min", -1));
        assertTrue(prefs.getBoolean("Flag12Hour", false));
        assertTrue(prefs.getLong("Date12Hour", 0) >= before);
    }
}
