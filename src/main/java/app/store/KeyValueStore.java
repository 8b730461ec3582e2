/*
 * Typed key-value storage: objects and ints are stored, fetched and removed by string key.
 */
package app.store;

public interface KeyValueStore {

    <T> T get(Class<T> type, String key);

    void putInt(int value, String key);

    void putObject(Object value, String key);

    void clear();

    int getInt(String key);

    void delete(String key);
}
