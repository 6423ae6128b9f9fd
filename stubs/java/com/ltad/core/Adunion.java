// Stand-in for the ad SDK: each call writes one log line naming it; no ad is shown.
package com.ltad.core;

import android.content.Context;
import android.util.Log;

public class Adunion {
    private static final String TAG = "Adunion";
    private static final Adunion instance = new Adunion();

    public static Adunion getInstance(Context context) {
        return instance;
    }

    public void showBannerAd(int position) {
        Log.i(TAG, "showBannerAd " + position);
    }

    public void showInterstitialAd(String place) {
        Log.i(TAG, "showInterstitialAd " + place);
    }

    public void linkTo(String place) {
        Log.i(TAG, "linkTo " + place);
    }
}
