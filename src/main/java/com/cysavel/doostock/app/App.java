/*
 * Prepares process-wide state before any activity runs. It turns on multidex, seeds default
 * preferences, and copies bundled raw resources into the app's files directory under one-shot
 * flags. It then configures mobile ads with test devices and creates the app-open ad manager, gets
 * the analytics instance, initializes Realm and creates a random default user. Preferences and
 * files are written before Realm.init runs. The "admobLast24h" timestamp seeded here is the one
 * that MainActivity reads and rewrites to space out interstitial ads.
 */
package com.cysavel.doostock.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cysavel.doostock.R;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class App extends Application {
    /**
     * Static, so the manager created in adsConfig stays referenced for the life of the process.
     */
    private static AppOpenManager appOpenManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that classes in secondary dex files can be loaded before
        // onCreate and any later startup code.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initConfigAndRawData();
        adsConfig();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Realm.init(this);
        setUserDefault();
    }

    private void adsConfig() {
        // The initialization status is ignored; ad calls made after this do not wait for it.
        MobileAds.initialize(this, initializationStatus -> {
        });

        // Ad requests from devices whose ids are listed here are served as test ads.
        List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "D7405B389CFC434D78652AB0E7ADF1D2", "1BB856863298C6283A40F79DA7346145");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Created after setRequestConfiguration, so any request it makes already uses the
        // test-device configuration.
        appOpenManager = new AppOpenManager(this);
    }

    private void initConfigAndRawData() {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pre.edit();

        // Written unconditionally, so this key is reset to 1 on every launch.
        editor.putInt("adsInterstitial", 1);
        editor.apply();

        // Goes through setAppConfigKey, so the value is stored only when the key is absent and is
        // never replaced on later launches.
        setAppConfigKey("stockVersion", "640707");

        // The flag is cleared only after a whole copy, so each bundled file is copied once per
        // install, and a failed copy is tried again on the next launch.
        boolean copyRealmData = pre.getBoolean("REALM_DATA_210707", true);
        if (copyRealmData) {
            InputStream inputStream = getResources().openRawResource(R.raw.doostock210707);
            // copyBundledFile returns true on success, and the flag stores its negation. A full
            // copy sets the flag false, while a failure leaves it true.
            pre.edit().putBoolean("REALM_DATA_210707", !copyBundledFile(inputStream, "doostock210707")).apply();
        }

        boolean copyRealmUser = pre.getBoolean("REALM_USER_200622", true);
        if (copyRealmUser) {
            InputStream inputStream = getResources().openRawResource(R.raw.doostockuser);
            pre.edit().putBoolean("REALM_USER_200622", !copyBundledFile(inputStream, "doostockuser")).apply();
        }

        boolean copyIdeaData = pre.getBoolean("IDEAS_210215", true);
        // The copy results are not stored in this block, so this flag alone decides whether both
        // idea files are written.
        if (copyIdeaData) {
            InputStream isIdeasStart = getResources().openRawResource(R.raw.ideas_start);
            copyBundledFile(isIdeasStart, "ideas_start.txt");

            InputStream isIdeasEnd = getResources().openRawResource(R.raw.ideas_end);
            copyBundledFile(isIdeasEnd, "ideas_end.txt");
        }

        boolean copyStockData = pre.getBoolean("STOCK_640215", true);
        if (copyStockData) {
            InputStream inputStream = getResources().openRawResource(R.raw.stock);
            pre.edit().putBoolean("STOCK_640215", !copyBundledFile(inputStream, "stock.json")).apply();
        }

        // website config
        boolean setLinkLangDefaults = pre.getBoolean("PREF_LINK_LANG", true);
        // The flag is cleared before the check, so the language defaults below are written only on
        // the first launch that reads true.
        pre.edit().putBoolean("PREF_LINK_LANG", false).apply();
        if (setLinkLangDefaults) {
            SharedPreferences preferences = getSharedPreferences("stockLang", Context.MODE_PRIVATE);
            SharedPreferences.Editor langEditor = preferences.edit();
            // clear() empties the whole "stockLang" file before the two keys are written, so no
            // other key there survives this reset.
            langEditor.clear();
            langEditor.putString("linkLang", "th");
            langEditor.putString("linkLocation", "TH");
            langEditor.apply();
        }
        // end website config

        setAppConfigKey("admobLast24h", String.format("%s", System.currentTimeMillis()));
        // Together with the line above, this stamps the install time once. For example, a first
        // launch at time T makes MainActivity's 24-hour check fail until T plus one day.
        setAppConfigKey("admobLast24hAppOpen", String.format("%s", System.currentTimeMillis()));
    }

    private void setAppConfigKey(String configKey, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "0" default makes a missing key and a stored "0" look the same, so a key holding "0"
        // is also overwritten.
        String storedValue = preferences.getString(configKey, "0");

        if (storedValue.equals("0")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(configKey, value);
            editor.apply();
        }
    }

    /**
     * Overwrites outFileName in getFilesDir() and closes both streams. An IOException is logged,
     * the partly written file deleted, and false returned.
     */
    private boolean copyBundledFile(InputStream inputStream, String outFileName) {
        File f = new File(getFilesDir(), outFileName);
        try (InputStream in = inputStream; OutputStream outputStream = new FileOutputStream(f)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream. Because the buffer is not empty, it blocks rather
            // than returning 0, so the loop ends only at end of stream.
            while ((length = in.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            f.delete();
            return false;
        }
    }

    private void setUserDefault() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String loginUser = preferences.getString("loginUser", "0");
        // "0" marks that no user name has been set yet, so a user is created only once.
        if (Objects.equals(loginUser, "0")) {
            SharedPreferences.Editor editor = preferences.edit();
            Random random = new Random();
            // nextInt(1000) yields 0 to 999, which gives names from "User0" to "User999".
            editor.putString("loginUser", "User" + random.nextInt(1000));
            editor.apply();

            String[] colors = getResources().getStringArray(R.array.randomcolor);
            // The color is picked uniformly from the randomcolor array. The array must not be
            // empty, because nextInt(0) throws IllegalArgumentException.
            editor.putString("loginColor", colors[random.nextInt(colors.length)]);
            editor.apply();
        }
    }
}
