/* Stand-in for Realm's RealmQuery (see Realm.java): filters one class's objects by field values. */
package io.realm;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private Predicate<E> filter = object -> true;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = field(fieldName);
        // Realm rejects equalTo on a field that is not a String with IllegalArgumentException;
        // this stub accepts it, and the comparison is simply false.
        filter = filter.and(object -> Objects.equals(read(field, object), value));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, filter);
    }

    private Field field(String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ex) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in " + clazz.getSimpleName());
        }
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
