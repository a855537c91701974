// Stand-in for the xUtils library's DbUtils, not served by any registry; only the members this app calls
// (the app's own com.lidroid.xutils.b.a.a_2 asks it for its database's name).
package com.lidroid.xutils;

/**
 * Handle on one xUtils database. {@link #a()} gives its settings, whose {@code b()} is the
 * database's name.
 */
public class DbUtils {
    private final Config config;

    /**
     * Holds only the name; xUtils's DbUtils opens or creates its SQLite database.
     */
    public DbUtils(String dbName) {
        this.config = new Config(dbName);
    }

    /** The settings of this database. */
    public Config a() {
        return config;
    }

    /** The settings of a database. */
    public static class Config {
        private final String dbName;

        Config(String dbName) {
            this.dbName = dbName;
        }

        /** The database's name. */
        public String b() {
            return dbName;
        }
    }
}
