/* Stand-in for Realm's RealmChangeListener (see Realm.java): told after each committed transaction. */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
