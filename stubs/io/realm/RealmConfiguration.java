/* Stand-in for Realm's RealmConfiguration (see Realm.java): it names the realm file of the app. */
package io.realm;

public class RealmConfiguration {

    private final String path;

    RealmConfiguration(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration(Realm.directory() + "/default.realm");
        }
    }
}
