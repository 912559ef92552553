/*
 * Gives each test a fresh app: launch resets process-wide state held in static fields, runs the
 * androidx.startup provider and starts MainActivity, and every screen built from then on is
 * registered in controllers so a test can later drive its lifecycle. Helpers act the way a user or
 * the system would (menu clicks, list taps, tab switches, dialog buttons) and flush the main
 * looper after each, so the app's posted work has run before the test looks. Other helpers read
 * results back from list adapters, text views, the Firebase database, Realm stores and default
 * preferences.
 */
package com.cysavel.doostock;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.cysavel.doostock.app.MainActivity;
import com.cysavel.doostock.model.StockListModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Base of the tests: does the host's part (the content providers Android would install, the
 * launcher activity) and follows the app from screen to screen through its own intents.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Static so the static helpers can register and find controllers; cleared before each test so
     * no activity from an earlier test is returned.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Each test starts with no screens and from the seeded database, whose stand-in lives as long as the JVM. */
    @Before
    public void seededDatabase() throws ReflectiveOperationException {
        // Forgets the previous test's screens, then clears FirebaseDatabase's static instance
        // field so the next getInstance builds a new one instead of reusing the last test's.
        controllers.clear();
        set(FirebaseDatabase.class, null, "instance", null);
    }

    /** Starts the app as a new process would: content providers, then the launcher activity. */
    protected MainActivity launch() {
        // Resetting first means the provider below works on a new AppInitializer and on a
        // ProcessLifecycleOwner set back to CREATED.
        freshProcess();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cysavel.doostock.androidx-startup");
        // Idling after the provider lets anything its initializers posted run before the first
        // activity exists.
        idle();
        // setup drives create, start, resume and visible, so MainActivity is on screen when
        // returned; the second idle then runs the work it posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Drives a screen's lifecycle as Android would (stop, recreate, destroy). */
    protected static ActivityController<?> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** A new process for ProcessLifecycleOwner and androidx.startup, whose statics outlive earlier tests' apps. */
    private static void freshProcess() {
        try {
            set(AppInitializer.class, null, "sInstance", null);
            // Setting the registry back to CREATED, both counters to zero and both sent flags to
            // true makes the next started activity count as the first, so ON_START reaches process
            // observers again.
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
            for (String name : new String[]{"startedCounter", "resumedCounter"}) set(ProcessLifecycleOwner.class, owner, name, 0);
            for (String name : new String[]{"pauseSent", "stopSent"}) set(ProcessLifecycleOwner.class, owner, name, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a possibly private field by reflection; owner is null for a static field.
     */
    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on OkHttp's threads that comes back through runOnUiThread. */
    protected static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; it returns when the rounds run out
        // whether or not done became true, so the caller checks the outcome itself.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Opens the screen that from started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so the same start is never opened
        // twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            // The class comes from the intent's component and the intent itself is passed on, so
            // the new screen sees the same extras; T is not checked against that class.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * clickMenuItem calls the activity's item handler with that id; idle then runs what the
     * handler posted.
     */
    protected static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected static void tap(ListView list, int position) {
        // Fires the list's item-click listener for position, as a tap would.
        shadowOf(list).performItemClick(position);
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> List<T> rows(ListView list) {
        List<T> out = new ArrayList<>();
        // Reads the adapter's own items, not row views, so rows off screen count too; a T that
        // does not match the item type fails only when an element is used.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((T) list.getAdapter().getItem(i));
        return out;
    }

    protected static List<String> symbols(ListView list) {
        // Works only for adapters whose items are StockListModel, such as FavListAdapter.
        return AppHost.<StockListModel>rows(list).stream().map(StockListModel::getStrTvSymbol).toList();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Selecting the item id goes through BottomNavigationView's selection listener just as a tap
     * does.
     */
    protected static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
    }

    /** Home menu "+" and one of its dialog's three buttons. */
    protected static void add(MainActivity main, int button) {
        // The dialog is ShadowDialog's latest, so it must be the one this menu item just opened;
        // button is a DialogInterface BUTTON_ constant.
        menu(main, R.id.action_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The database node at path, as one read of it gives it. */
    protected static DataSnapshot read(String... path) {
        // The one-element array lets the anonymous listener hand its snapshot back; the result is
        // null if no snapshot arrived by the time the looper idled, and on cancellation.
        DataSnapshot[] out = new DataSnapshot[1];
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // Each argument is one child step, so read("a", "b") reads the node a/b.
        for (String p : path) ref = ref.child(p);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out[0];
    }

    protected static Realm store(String name) {
        // Opens with the plain configuration only, without DetailActivity's fallback; the caller
        // must close the Realm.
        return Realm.getInstance(new RealmConfiguration.Builder().name(name).build());
    }

    protected static android.content.SharedPreferences prefs() {
        // The same default preferences AppOpenManager reads its last-shown time from.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
