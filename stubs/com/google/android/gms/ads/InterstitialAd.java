// Stand-in for the Google Mobile Ads SDK's interstitial, which no registry here serves: loadAd
// leaves it loaded at once and show uses it up; no network, nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loaded at once here, unlike the SDK, where isLoaded turns true only after an asynchronous
     * load.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
