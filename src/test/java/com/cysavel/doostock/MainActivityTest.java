/*
 * Checks app start-up and MainActivity under Robolectric: the bundled raw files copied into the
 * files dir, preference defaults seeded, the bottom tabs swapping fragments, the drawer's intents,
 * exit on a double back press, two ads gated by stored timestamps, and the rating prompt. Calling
 * app.onCreate() directly repeats application start on the same files and preferences, which is
 * how the tests model a later launch. Ad timestamps are milliseconds kept as strings, which is why
 * put and get convert them.
 */
package com.cysavel.doostock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cysavel.doostock.app.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The app's start (App), MainActivity's tabs, drawer and exit, its two ads' 24-hour rules and the rate prompt.
 */
public class MainActivityTest extends AppHost {

    /**
     * 24 × 60 × 60 × 1000 ms.
     */
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    /**
     * The bundled bytes, which the copies must match byte for byte.
     */
    private byte[] raw(int id) throws IOException {
        return app.getResources().openRawResource(id).readAllBytes();
    }

    private static void put(String key, long value) {
        // The timestamp is stored as a decimal string, matching how it is read back.
        prefs().edit().putString(key, "" + value).commit();
    }

    private static long get(String key) {
        // A missing key reads as 0, so an ad with no stored time counts as long overdue; a
        // non-numeric value throws NumberFormatException.
        return Long.parseLong(prefs().getString(key, "0"));
    }

    /** Bundled files copied, defaults seeded; a relaunch copies only the ideas files again and keeps stored values. */
    @Test
    public void firstLaunchCopiesDataOnceAndSeedsDefaultsOnce() throws IOException {
        // Taken after start-up seeding, so the seeded ad times must fall within the minute before
        // now.
        long now = System.currentTimeMillis();
        int[] ids = {R.raw.doostock210707, R.raw.doostockuser, R.raw.stock, R.raw.ideas_start, R.raw.ideas_end};
        String[] names = {"doostock210707", "doostockuser", "stock.json", "ideas_start.txt", "ideas_end.txt"};
        // ids and names are parallel arrays, so index i pairs each raw resource with its copied
        // file.
        for (int i = 0; i < ids.length; i++) assertArrayEquals(names[i], raw(ids[i]), Files.readAllBytes(file(names[i]).toPath()));
        assertEquals("640707", prefs().getString("stockVersion", ""));
        String user = prefs().getString("loginUser", "");
        // The seeded user is "User" followed by 1 to 3 digits, and the color is one entry of the
        // randomcolor array.
        assertTrue(user, user.matches("User\\d{1,3}"));
        String color = prefs().getString("loginColor", "");
        assertTrue(color, Arrays.asList(app.getResources().getStringArray(R.array.randomcolor)).contains(color));
        assertEquals("th", app.getSharedPreferences("stockLang", 0).getString("linkLang", ""));
        assertEquals("TH", app.getSharedPreferences("stockLang", 0).getString("linkLocation", ""));
        for (String key : new String[]{"admobLast24h", "admobLast24hAppOpen"}) {
            // Both ad timestamps are seeded to the launch time, so neither ad is due during the
            // first 24 hours.
            assertTrue(key, get(key) <= now && get(key) > now - 60_000);
        }

        // Every copy and stored value is changed before start-up runs again, to show which of them
        // start-up rewrites.
        for (String name : names) Files.write(file(name).toPath(), "changed".getBytes());
        prefs().edit().putString("stockVersion", "640801").putString("loginUser", "Me").putString("admobLast24h", "5").commit();
        app.getSharedPreferences("stockLang", 0).edit().putString("linkLang", "en").commit();
        app.onCreate();
        idle();
        // The first three files keep "changed", so they are copied only once, while the two ideas
        // files are restored on every start.
        for (int i = 0; i < 3; i++) assertEquals("changed", new String(Files.readAllBytes(file(names[i]).toPath())));
        for (int i = 3; i < 5; i++) assertArrayEquals(names[i], raw(ids[i]), Files.readAllBytes(file(names[i]).toPath()));
        assertEquals("640801", prefs().getString("stockVersion", ""));
        assertEquals("Me", prefs().getString("loginUser", ""));
        // The color is not randomized again, and the other stored values survive as well.
        assertEquals(color, prefs().getString("loginColor", ""));
        assertEquals(5, get("admobLast24h"));
        assertEquals("en", app.getSharedPreferences("stockLang", 0).getString("linkLang", ""));
    }

    /** A bundled file whose copy fails is copied again on the next launch. */
    @Test
    public void failedCopyIsTriedAgainOnTheNextLaunch() throws IOException {
        // A non-empty directory in place of the store file makes the copy fail.
        File store = file("doostock210707");
        store.delete();
        assertTrue(new File(store, "in-the-way").mkdirs());
        // Removing the flag makes start-up treat the store copy as still to do.
        prefs().edit().remove("REALM_DATA_210707").commit();
        app.onCreate();
        idle();
        // The flag reads true after the failed attempt.
        assertTrue(prefs().getBoolean("REALM_DATA_210707", false));

        // With the path free, the next start-up still copies the file, as the byte comparison
        // below shows.
        new File(store, "in-the-way").delete();
        store.delete();
        app.onCreate();
        idle();
        assertArrayEquals(raw(R.raw.doostock210707), Files.readAllBytes(store.toPath()));
    }

    private static Fragment select(MainActivity main, int item, String tag) {
        // After switching tabs, every fragment must be visible exactly when its tag is the
        // selected one; the tag is the assertion message. The fragment is returned so callers can
        // check its identity.
        tab(main, item);
        FragmentManager fm = main.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) assertEquals(f.getTag(), f.getTag().equals(tag), !f.isHidden());
        return fm.findFragmentByTag(tag);
    }

    /** Each tab's fragment is added once and shown alone, with its title; going back shows the same one. */
    @Test
    public void tabsAddEachFragmentOnceAndShowOnlyTheSelected() {
        MainActivity main = launch();
        Fragment home = select(main, R.id.navigation_home, "HomeFragment");
        Fragment fav = select(main, R.id.navigation_favorite, "FavoriteFragment");
        assertEquals(main.getString(R.string.title_favorite), main.getTitle().toString());
        select(main, R.id.navigation_chat, "LoginFragment");
        assertEquals(main.getString(R.string.title_chat_room), main.getTitle().toString());
        select(main, R.id.navigation_industry, "GroupFragment");
        assertEquals(main.getString(R.string.industry), main.getTitle().toString());
        // Revisiting a tab shows the very same fragment instance, not a new one.
        assertSame(fav, select(main, R.id.navigation_favorite, "FavoriteFragment"));
        assertSame(home, select(main, R.id.navigation_home, "HomeFragment"));
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        // Four fragments, one per tab, with none duplicated by the revisits.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
    }

    /** After the screen is recreated, the next tab still hides the one shown before. */
    @Test
    public void tabsStillHideTheShownOneAfterRecreation() {
        MainActivity main = launch();
        select(main, R.id.navigation_favorite, "FavoriteFragment");
        // Recreation restores the fragments from saved state; the new activity must still hide the
        // favorites tab when another is chosen, or select() sees two fragments visible.
        MainActivity again = (MainActivity) controller(main).recreate().get();
        idle();
        select(again, R.id.navigation_chat, "LoginFragment");
    }

    private static Intent drawer(MainActivity main, int id) {
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // Opened without animation so the test starts from a fully open drawer.
        layout.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // 50 steps of 20 ms advance one second of clock, and computeScroll runs each step so the
        // closing slide can finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        return shadowOf(main).getNextStartedActivity();
    }

    /** The drawer's four items open their pages, more apps falling back to the web, and the drawer closes. */
    @Test
    public void drawerItemsOpenTheirPagesAndCloseTheDrawer() {
        MainActivity main = launch();
        Intent settings = drawer(main, R.id.nav_notifications);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The app details page for this package, where notifications are set.
        assertEquals(Uri.parse("package:com.cysavel.doostock"), settings.getData());
        assertEquals(Uri.parse("market://details?id=com.cysavel.doostock"), drawer(main, R.id.nav_rate_this_app).getData());
        assertEquals(Uri.parse("market://developer?id=SampleDeveloper"), drawer(main, R.id.nav_more_apps).getData());
        assertEquals(Uri.parse("https://social.example/sampledeveloper"), drawer(main, R.id.nav_support).getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web page and makes starting an intent with no handler fail;
        // the market link has no handler, so more apps falls back to the web address.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(web, drawer(main, R.id.nav_more_apps).getData());
    }

    /** A second back press within 3 s exits; after 3 s the next press only warns again. */
    @Test
    public void backExitsOnlyOnASecondPressWithinThreeSeconds() {
        MainActivity main = launch();
        // The first press only warns.
        main.onBackPressed();
        assertEquals("กดอีกครั้ง ถ้าต้องการออกจากแอพ", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 3001 ms is past the 3 s window, so the next press counts as a first press again and
        // shows a second warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // This press comes 2900 ms after the last one, within the window, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private long detailAfterAd(long age) {
        // Backdates the full-screen ad time by age, opens the first stock, and returns how far the
        // stored time moved: 0 when no ad was shown, about age when it was reset to now.
        long stored = System.currentTimeMillis() - age;
        put("admobLast24h", stored);
        MainActivity main = launch();
        tap((ListView) main.findViewById(R.id.lvStock), 0);
        next(main);
        return get("admobLast24h") - stored;
    }

    /** Opening a stock shows the full-screen ad once the 24 h since the last one have passed, not before. */
    @Test
    public void fullScreenAdShowsOnlyAfter24Hours() {
        // 23 h old: unchanged. 25 h old: moved by at least 25 h, so it was reset to the present.
        assertEquals(0, detailAfterAd(DAY - 3_600_000));
        assertTrue(detailAfterAd(DAY + 3_600_000) >= DAY + 3_600_000);
    }

    /** No app-open ad on start within 24 h of install; one, moving the timestamp, when the last is older. */
    @Test
    public void appOpenAdShowsOnStartOnlyAfter24Hours() {
        // Seeded at install, so a launch within 24 h must leave it unchanged.
        long seeded = get("admobLast24hAppOpen");
        launch();
        assertEquals(seeded, get("admobLast24hAppOpen"));
        // 24 h and one minute old, just past the limit.
        long stored = System.currentTimeMillis() - DAY - 60_000;
        put("admobLast24hAppOpen", stored);
        launch();
        // Moved by at least a day, so it was reset to about the launch time.
        assertTrue(get("admobLast24hAppOpen") >= stored + DAY);
    }

    /** The rating dialog appears on the third launch, not before. */
    @Test
    public void ratePromptOnTheThirdLaunch() {
        launch();
        launch();
        // Two launches show no alert; the third one shows the rating dialog with the asserted
        // title.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate DooStock", shadowOf(dialog).getTitle().toString());
    }
}
