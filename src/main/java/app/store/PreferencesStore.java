/*
 * Implements KeyValueStore on a SharedPreferences file that the subclass picks through
 * openPreferences, which the constructor calls. Objects are stored as Gson JSON strings and ints
 * are stored natively. Every write commits synchronously and throws StoreException if the commit
 * fails, and each operation first checks that preferences were obtained.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import errors.BleError;

public abstract class PreferencesStore implements KeyValueStore {

    protected final SharedPreferences preferences;

    /**
     * openPreferences runs inside the base constructor, before subclass fields are initialised, so
     * an override must rely only on its Context argument.
     */
    public PreferencesStore(Context context) {
        preferences = openPreferences(context);
    }

    protected abstract SharedPreferences openPreferences(Context context);

    private void checkAvailable() {
        if (preferences == null) {
            throw new StoreException("Can not access Preferences.");
        }
    }

    private void commitEditor(SharedPreferences.Editor editor) {
        if (!editor.commit()) {
            throw new StoreException("Failed to store Object.");
        }
    }

    @Override
    public <T> T get(Class<T> type, String key) {
        this.checkAvailable();
        Gson gson = new Gson();
        // A missing key throws BleError with REST_TOKEN_INVALID, unlike getInt, which throws
        // StoreException.
        if (!preferences.contains(key)) {
            throw new BleError(BleError.ErrorCode.REST_TOKEN_INVALID);
        }

        String data = preferences.getString(key, null);
        if (data == null) {
            throw new StoreException("Failed to fetch object " + key + ".");
        }

        try {
            // Malformed JSON becomes a StoreException that carries the parse error as its cause.
            return gson.fromJson(data, type);
        } catch (JsonSyntaxException e) {
            throw new StoreException("Failed to parse object " + key + ".", e);
        }
    }

    @Override
    public void putInt(int value, String key) {
        this.checkAvailable();
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        this.commitEditor(editor);
    }

    @Override
    public void putObject(Object value, String key) {
        this.checkAvailable();
        SharedPreferences.Editor editor = this.preferences.edit();
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(value));
        this.commitEditor(editor);
    }

    @Override
    public void clear() {
        this.checkAvailable();
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.clear();
        this.commitEditor(editor);
    }

    @Override
    public int getInt(String key) {
        this.checkAvailable();
        if (!this.preferences.contains(key)) {
            throw new StoreException("Key: " + key + " not found.");
        } else {
            // Because of the contains check above, a missing key throws instead of returning the
            // Integer.MIN_VALUE fallback.
            return this.preferences.getInt(key, Integer.MIN_VALUE);
        }
    }

    @Override
    public void delete(String key) {
        this.checkAvailable();
        // Deleting an absent key does nothing and skips the commit.
        if (this.preferences.contains(key)) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.remove(key);
            this.commitEditor(editor);
        }
    }
}
