// Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt: a plain replacement that shows no ads.
package com.google.android.gms.ads;

/**
 * A request for one ad; it carries no settings.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an AdRequest.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
