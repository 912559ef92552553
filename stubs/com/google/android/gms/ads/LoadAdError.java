// Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt: a plain replacement that shows no ads.
package com.google.android.gms.ads;

/**
 * Why an ad failed to load. The stand-in loads never fail, so nothing creates one here.
 */
public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
