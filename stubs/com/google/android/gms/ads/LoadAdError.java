/* Stand-in for Google Mobile Ads (the ad network can't be had here): every load fails with no fill. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
