/*
 * Hosts the main screen, which has a toolbar, a side drawer and a bottom bar that switches between
 * four fragments. The fragments are kept alive and swapped by hiding and showing them under string
 * tags. Drawer items open the system app-details screen, store pages or a web page. At creation an
 * interstitial ad is loaded, and it is shown when the string "show-full-ads" arrives on the event
 * bus. Both steps are gated by the "admobLast24h" preference shared with App, which allows at most
 * one interstitial per 24 hours. Back must be pressed twice within three seconds to leave.
 */
package com.cysavel.doostock.app;

import static android.content.Intent.ACTION_SEND;
import static android.content.Intent.ACTION_VIEW;
import static android.content.Intent.EXTRA_EMAIL;
import static android.content.Intent.EXTRA_SUBJECT;
import static android.content.Intent.EXTRA_TEXT;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.cysavel.doostock.BuildConfig;
import com.cysavel.doostock.R;
import com.cysavel.doostock.fragment.FavoriteFragment;
import com.cysavel.doostock.fragment.GroupFragment;
import com.cysavel.doostock.fragment.HomeFragment;
import com.cysavel.doostock.fragment.LoginFragment;
import com.squareup.otto.Subscribe;

import java.util.Locale;

import org.codechimp.apprater.AppRater;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    BottomNavigationView navigation;
    /**
     * True for three seconds after a first back press. A second press within that window exits.
     */
    private boolean isExit = false;
    /**
     * Tag of the fragment now shown. The starting value matches no tag added here, so the first
     * switch finds nothing to hide.
     */
    private String strCurrentFragment = "Fragment";
    /**
     * Null until a load succeeds, and set back to null when a load fails. showFullAds checks for
     * null before showing.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        initView();
        // Order matters, because setupView uses the navigation field that initView assigns.
        setupView();

        AppRater.app_launched(this);
        loadFullAds();

        // Only on a fresh start; after recreation the fragment manager restores the tagged
        // fragments itself, and the shown one's tag comes back from the saved state.
        if (savedInstanceState == null) {
            replaceFragmentContent(HomeFragment.newInstance(), "HomeFragment");
        } else {
            strCurrentFragment = savedInstanceState.getString("currentFragment", strCurrentFragment);
        }

        // Registered last and unregistered in onDestroy. busUpdate receives posts only between
        // these two points.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown tag so that onCreate can restore it after recreation, and so the next
        // switch hides the right fragment.
        outState.putString("currentFragment", strCurrentFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void busUpdate(String callText) {
        // Any other posted String is ignored.
        if (callText.equals("show-full-ads")) {
            showFullAds();
        }
    }

    private void initView() {
        navigation = findViewById(R.id.navigation);
    }

    private void setupView() {
        navigation.setOnNavigationItemSelectedListener(
                item -> {
                    // A new instance is built on every tap, but replaceFragmentContent discards it
                    // when a fragment with that tag already exists. Unknown ids return false, so
                    // the bottom bar does not select them.
                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            setTitle(R.string.app_name);
                            replaceFragmentContent(HomeFragment.newInstance(), "HomeFragment");
                            return true;
                        case R.id.navigation_favorite:
                            setTitle(R.string.title_favorite);
                            replaceFragmentContent(FavoriteFragment.newInstance(), "FavoriteFragment");
                            return true;
                        case R.id.navigation_chat:
                            setTitle(R.string.title_chat_room);
                            replaceFragmentContent(LoginFragment.newInstance(), "LoginFragment");
                            return true;
                        case R.id.navigation_industry:
                            setTitle(R.string.industry);
                            replaceFragmentContent(GroupFragment.newInstance(), "GroupFragment");
                            return true;
                    }
                    return false;
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for either request code shows the Home fragment again, reusing the tagged
        // instance if one exists.
        if ((requestCode == 123 || requestCode == 456) && resultCode == RESULT_OK) {
            replaceFragmentContent(HomeFragment.newInstance(), "HomeFragment");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first, so the exit logic runs only when the drawer
        // is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (isExit) {
                // Default back handling runs first, then finish() ends the activity explicitly.
                super.onBackPressed();
                this.finish();
            } else {
                Toast.makeText(
                                this,
                                "กดอีกครั้ง ถ้าต้องการออกจากแอพ",
                                Toast.LENGTH_SHORT)
                        .show();
                this.isExit = true;

                // The reset is posted to this thread's looper after 3000 ms. Presses at 0 s and 2
                // s exit. Presses at 0 s and 4 s show the toast again, because the flag was reset
                // at 3 s.
                new Handler().postDelayed(() -> isExit = false, 3000);
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_notifications) {
            // Opens the system app-details settings screen for this package.
            Intent intent = new Intent();
            intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);

        } else if (id == R.id.nav_rate_this_app) {
            aboutRateApp();
        } else if (id == R.id.nav_more_apps) {
            aboutMoreApps();
        } else if (id == R.id.nav_support) {
            aboutSupport();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including ids not handled above, and the method always
        // reports the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Hides the current fragment, then either adds the target under its tag or shows the existing
     * one, each in its own commit. Fragments are never removed, so each keeps its state. For
     * example, going Home to Favorite the first time hides Home and adds Favorite, while going
     * back hides Favorite and shows the existing Home. If the target is already current, it is
     * hidden and shown again, ending visible.
     */
    private void replaceFragmentContent(Fragment fragment, String fragTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager
                .findFragmentByTag(strCurrentFragment) != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(
                    fragmentManager.findFragmentByTag(strCurrentFragment));
            fragmentTransaction.commit();
        }

        if (fragmentManager.findFragmentByTag(fragTag) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.vFragmentContent, fragment, fragTag);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(
                    fragmentManager.findFragmentByTag(fragTag));
            fragmentTransaction.commit();
        }

        // Updated after the commits so that the next call hides this fragment.
        strCurrentFragment = fragTag;
    }

    private boolean isShowFullAds() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lastShown = preferences.getString("admobLast24h", "0");
        // True when more than DAY_IN_MILLIS (86,400,000 ms) have passed since the stored time. For
        // example, a stored 1,000 and a current 86,401,001 give 86,400,001, which is true. The "0"
        // default counts as long ago. A non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        return (System.currentTimeMillis() - Long.parseLong(lastShown) > DateUtils.DAY_IN_MILLIS);
    }

    private void loadFullAds() {
        // The 24-hour gate is also checked at load time, so no ad is requested while the window is
        // still running.
        if (isShowFullAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Loading is asynchronous. The field is set only when the callback fires, so a show
            // request that arrives earlier finds it null and does nothing.
            InterstitialAd.load(
                    this,
                    getString(R.string.admob_ad_interstitial_id),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            Log.i("TAG", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i("TAG", loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    private void showFullAds() {
        if (isShowFullAds()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The timestamp is rewritten only when an ad is actually shown, so the next 24-hour
            // window starts from that moment.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("admobLast24h", String.format("%s", System.currentTimeMillis()));
                editor.apply();

                Log.i("showFullAds", "showFullAds: +++");
            }
            Log.i("showFullAds", "showFullAds: ");
        }
    }

    private void aboutRateApp() {
        // The market scheme is handled by an installed store app. If none can handle it, the
        // ActivityNotFoundException falls back to the web page for the same package id.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent intent = new Intent(ACTION_VIEW, uri);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(
                    new Intent(
                            ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    private void aboutMoreApps() {
        // Same fallback as aboutRateApp, applied to the developer page.
        Uri uri = Uri.parse("market://developer?id=SampleDeveloper");
        Intent intent = new Intent(ACTION_VIEW, uri);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(
                    new Intent(
                            ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper")));
        }
    }

    private void aboutFeedback() {
        final String AppName = String.format("%s", this.getString(R.string.app_name));
        final String AppVersion = String.format("%s", BuildConfig.VERSION_NAME);
        final String Manufacturer = String.format("Device Model: %s", Build.BRAND + " " + Build.MODEL + " (" + Build.DEVICE + ")");
        // Locale.US keeps the SDK number in ASCII digits whatever the device locale is.
        final String AndroidVersion = String.format(Locale.US, "Android Version: %s (%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);

        String arrEmail[] = new String[]{"feedback@mail.example"};
        String strSubject = AppName + " for Android [" + AppVersion + "]";

        StringBuilder strEmailBody = new StringBuilder();
        // Leading blank lines leave room for the user's message above the device details.
        strEmailBody.append(String.format("\n\n\n\n\n\n\n\n\n\n%s", Manufacturer));
        strEmailBody.append(String.format("\n%s", AndroidVersion));

        Intent emailIntent = new Intent(ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(EXTRA_EMAIL, arrEmail);
        emailIntent.putExtra(EXTRA_SUBJECT, strSubject);
        emailIntent.putExtra(EXTRA_TEXT, String.format("%s", strEmailBody.toString()));
        try {
            // The chooser lets the user pick a mail app. The catch shows a toast when no activity
            // can take the intent.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void aboutSupport() {
        Intent intent = new Intent(ACTION_VIEW, Uri.parse("https://social.example/sampledeveloper"));
        startActivity(intent);
    }
}
