// Stand-in for Realm Java (io.realm), whose native core cannot load on the JVM: a small working
// replacement that keeps each store as a Gson JSON file.
package io.realm;

/**
 * Names a store file in the files dir and says whether an unreadable file may be deleted.
 */
public class RealmConfiguration {
    final String name;
    final boolean deleteIfMigrationNeeded;

    private RealmConfiguration(Builder b) {
        name = b.name;
        deleteIfMigrationNeeded = b.deleteIfMigrationNeeded;
    }

    /** Builds a configuration; the file name defaults to "default.realm". */
    public static class Builder {
        private String name = "default.realm";
        private boolean deleteIfMigrationNeeded;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
