/*
 * Supplies a private SharedPreferences file separate from the app preferences store, so clearing
 * one leaves the other intact.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore extends PreferencesStore {
    public TokenStore(Context context) {
        super(context);
    }

    @Override
    protected SharedPreferences openPreferences(Context context) {
        return context.getSharedPreferences("com.garravan.privorio.store.preferences.tokens", Context.MODE_PRIVATE);
    }
}
