/*
 * Versions a key-value store through the "key_store_version" int. If that entry is missing,
 * unreadable or below the current version 1, migrate wipes the whole store and writes version 1.
 * Storage failures during this are logged, not thrown.
 */
package app.store;

import logging.PluginLogger;

public class StoreMigrationManager implements StoreMigrator {

    private static final int CURRENT_STORE_VERSION = 1;

    @Override
    public void migrate(KeyValueStore store) {
        try {
            if (this.needsMigration(store)) {
                store.clear();
                store.putInt(CURRENT_STORE_VERSION, "key_store_version");
            }
        } catch (StoreException e) {
            PluginLogger.forTag("StoreMigrationManager").error(e, "Error storing version.");
        }

    }

    @Override
    public int getVersion(KeyValueStore store) {
        try {
            return store.getInt("key_store_version");
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean needsMigration(KeyValueStore store) {
        boolean needed = true;

        try {
            // Any exception, including a missing key, leaves needed true.
            if (store.getInt("key_store_version") >= CURRENT_STORE_VERSION) {
                needed = false;
            }
        } catch (Exception ignored) {
        }

        return needed;
    }
}
