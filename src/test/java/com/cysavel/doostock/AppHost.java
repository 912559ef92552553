package com.cysavel.doostock;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.lang.reflect.Field;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.cysavel.doostock.app.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Base of the tests: does the host's part (the content providers Android would install, the
 * launcher activity) and follows the app from screen to screen through its own intents.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /** Starts the app as a new process would: content providers, then the launcher activity. */
    protected MainActivity launch() {
        freshProcess();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cysavel.doostock.androidx-startup");
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** A new process for ProcessLifecycleOwner and androidx.startup, whose statics outlive earlier tests' apps. */
    private static void freshProcess() {
        try {
            set(AppInitializer.class, null, "sInstance", null);
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
            for (String name : new String[]{"startedCounter", "resumedCounter"}) set(ProcessLifecycleOwner.class, owner, name, 0);
            for (String name : new String[]{"pauseSent", "stopSent"}) set(ProcessLifecycleOwner.class, owner, name, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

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
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Opens the screen that from started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected static void tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        idle();
    }

    protected static Realm store(String name) {
        return Realm.getInstance(new RealmConfiguration.Builder().name(name).build());
    }

    protected static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
