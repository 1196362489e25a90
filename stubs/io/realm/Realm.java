/*
 * Stand-in for the Realm Android database (io.realm), which is not served as a plain jar and needs
 * its Gradle plugin and native code. It keeps the objects in memory, one store per realm file
 * (the app's files folder given to init), with only the members this app calls.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {

    private static final Map<String, Realm> INSTANCES = new HashMap<>();
    private static String directory;
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final Set<RealmResults<?>> watched = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean inTransaction;

    public static void init(Context context) {
        directory = context.getFilesDir().getPath();
    }

    static String directory() {
        if (directory == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        return directory;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
        return INSTANCES.computeIfAbsent(defaultConfiguration.getPath(), path -> new Realm());
    }

    public void beginTransaction() {
        // Unlike Realm, which throws IllegalStateException when a write transaction is already
        // open, this stub accepts a nested beginTransaction silently.
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        for (RealmResults<?> results : new ArrayList<>(watched)) {
            results.notifyListeners();
        }
    }

    // Los datos siguen en memoria para la siguiente instancia, como el archivo del Realm real.
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        table(clazz).clear();
    }

    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        // Realm's insertOrUpdate copies the object in and replaces any stored object with the same
        // primary key; this stub keeps the caller's own instance and always appends, so repeated
        // calls leave duplicates.
        table(object.getClass()).add(object);
    }

    List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    void watch(RealmResults<?> results) {
        watched.add(results);
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
