// Stand-in for Realm Java (io.realm), whose native core cannot load on the JVM: a small working
// replacement that keeps each store as a Gson JSON file.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * One store, kept in memory and saved by commitTransaction to a file in the files dir. The file
 * is a JSON object mapping each model class's simple name to an array of its rows, e.g.
 * {"Star":[{"symbol":"PTT","company":"..."}]}; a missing file is an empty store. Open stores are
 * cached by file path, so every caller in the process shares the same objects, until as many
 * close calls as getInstance calls close the store.
 */
public class Realm {
    private static final Map<String, Realm> OPEN = new HashMap<>();
    private static final Gson GSON = new Gson();
    private static Context context;

    private final File file;
    private final JsonObject json;
    private final Map<String, List<Object>> tables = new HashMap<>();
    private int references;

    private Realm(File file, JsonObject json) {
        this.file = file;
        this.json = json;
    }

    /** Remembers the context whose files dir holds the stores, and forgets every open store. */
    public static void init(Context ctx) {
        context = ctx;
        OPEN.clear();
    }

    /**
     * Opens the named store. An unreadable file throws IllegalStateException, or is deleted and
     * replaced by an empty store when the configuration has deleteRealmIfMigrationNeeded.
     */
    public static synchronized Realm getInstance(RealmConfiguration config) {
        File file = new File(context.getFilesDir(), config.name);
        Realm realm = OPEN.get(file.getAbsolutePath());
        if (realm != null) {
            realm.references++;
            return realm;
        }
        JsonObject json = new JsonObject();
        if (file.exists()) {
            try {
                json = read(file);
            } catch (Exception e) {
                if (!config.deleteIfMigrationNeeded) {
                    throw new IllegalStateException("Cannot read store " + file, e);
                }
                file.delete();
            }
        }
        realm = new Realm(file, json);
        realm.references = 1;
        OPEN.put(file.getAbsolutePath(), realm);
        return realm;
    }

    /** Undoes one getInstance; the last close closes the store, and a later getInstance reads the file again. */
    public void close() {
        synchronized (Realm.class) {
            if (--references == 0) OPEN.remove(file.getAbsolutePath());
        }
    }

    private void checkOpen() {
        if (references <= 0) throw new IllegalStateException("This Realm instance has already been closed.");
    }

    private static JsonObject read(File file) throws Exception {
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
            for (Entry<String, JsonElement> e : json.entrySet()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) row.getAsJsonObject();
            }
            return json;
        }
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
    }

    /** Writes the whole store to its file. */
    public void commitTransaction() {
        checkOpen();
        for (Entry<String, List<Object>> e : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (Object row : e.getValue()) rows.add(GSON.toJsonTree(row));
            json.add(e.getKey(), rows);
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(json, w);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write store " + file, e);
        }
    }

    /** Adds a new object for a class without a primary key. */
    public <E> E createObject(Class<E> clazz) {
        checkOpen();
        try {
            E obj = clazz.getConstructor().newInstance();
            table(clazz).add(obj);
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds a new object whose @PrimaryKey field is set to primaryKeyValue. */
    public <E> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E obj = createObject(clazz);
        try {
            for (Field f : clazz.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    f.set(obj, primaryKeyValue);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return obj;
    }

    /** The live list of stored rows of one class, read from the file's JSON on first use. */
    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> clazz) {
        String name = clazz.getSimpleName();
        List<Object> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            if (json.has(name)) {
                for (JsonElement row : json.getAsJsonArray(name)) rows.add(GSON.fromJson(row, clazz));
            }
            tables.put(name, rows);
        }
        return (List<E>) rows;
    }
}
