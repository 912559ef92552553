/*
 * Loads one app-open ad at a time and shows it when the process as a whole returns to the
 * foreground, not each time a single activity starts. The ad is requested as soon as the manager
 * is built, and the activity callbacks keep currentActivity pointing at the latest started or
 * resumed screen so there is something to show it over. After each show the ad reference is
 * dropped and a new load begins, so a spent ad is never shown twice.
 */
package com.cysavel.doostock.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.cysavel.doostock.R;

/**
 * Shows an app-open ad over the current activity when the app comes to the foreground, at most
 * once per 24 hours (admobLast24hAppOpen). AppOpenManager_LifecycleAdapter dispatches onStart.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Used as context for loading and for preferences, so loads hold no activity.
     */
    private final Application myApplication;
    /**
     * Null until a load succeeds, and again after each show until the next load finishes.
     */
    private AppOpenAd appOpenAd;
    private Activity currentActivity;

    /**
     * Construction alone wires everything: the activity callbacks, the process lifecycle observer
     * and the first load.
     */
    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        fetchAd();
    }

    private void fetchAd() {
        AppOpenAd.load(myApplication, myApplication.getString(R.string.admob_ad_app_open_id),
                new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load only logs and leaves appOpenAd as it was.
                        Log.i("AppOpenManager", loadAdError.getMessage());
                    }
                });
    }

    /**
     * MainActivity's isShowFullAds rule on its own key: the timestamp moves only when an ad was
     * shown, and App seeds it at install, so no ad shows during the first day.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(myApplication);
        String lastShown = preferences.getString("admobLast24hAppOpen", "0");
        // All three must hold: more than a day since the stored time, a loaded ad and a live
        // activity. Example: stored 1000 and now 86401001 gives 86400001 ms and passes; now
        // 86401000 gives exactly one day and does not, since the test is strict. The default "0"
        // makes a missing time count as long ago.
        if (System.currentTimeMillis() - Long.parseLong(lastShown) > DateUtils.DAY_IN_MILLIS && appOpenAd != null && currentActivity != null) {
            appOpenAd.show(currentActivity);
            appOpenAd = null;
            // Stored as a decimal string to match the getString read above.
            preferences.edit().putString("admobLast24hAppOpen", String.format("%s", System.currentTimeMillis())).apply();
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Clears only when the destroyed screen is the current one, so destroying a background
        // activity keeps the reference to the visible one.
        if (currentActivity == activity) currentActivity = null;
    }
}
