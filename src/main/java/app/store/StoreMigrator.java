/*
 * Checks and upgrades the stored-data version of a KeyValueStore.
 */
package app.store;

public interface StoreMigrator {
    void migrate(KeyValueStore store);

    int getVersion(KeyValueStore store);

    boolean needsMigration(KeyValueStore store);
}
