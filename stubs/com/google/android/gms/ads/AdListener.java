// Stand-in for the ad service's listener (not served; an ad service is not rebuilt).
// The stand-in InterstitialAd never has an ad, so none of these is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
