/*
 * Stand-in for Realm's RealmResults (see Realm.java): a live list of the objects that match a
 * query, read again from the store on every access.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Predicate<E> filter;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(Realm realm, Class<E> clazz, Predicate<E> filter) {
        this.realm = realm;
        this.clazz = clazz;
        this.filter = filter;
    }

    private List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : realm.table(clazz)) {
            if (filter.test(clazz.cast(object))) {
                rows.add(clazz.cast(object));
            }
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        return realm.table(clazz).removeIf(object -> filter.test(clazz.cast(object)));
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // Realm rejects a null listener with IllegalArgumentException; this stub stores it, so the
        // next commit fails with a NullPointerException instead.
        listeners.add(listener);
        realm.watch(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
