// Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt: a plain replacement that shows no ads.
package com.google.android.gms.ads;

/**
 * Receives the result of a full-screen ad load; callers override both methods.
 */
public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
