// Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt: a plain replacement that shows no ads.
package com.google.android.gms.ads.initialization;

/**
 * Result of MobileAds.initialize; it carries no details.
 */
public class InitializationStatus {
}
