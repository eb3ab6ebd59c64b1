/* Stand-in for Google Mobile Ads (the ad network can't be had here): every load fails with no fill. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
