package app.store;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferencesStore extends PreferencesStore {
    public AppPreferencesStore(Context context) {
        super(context);
    }

    @Override
    protected SharedPreferences openPreferences(Context context) {
        // MODE_PRIVATE, so only this app can read the file.
        return context.getSharedPreferences("com.garravan.privorio.store.preferences", Context.MODE_PRIVATE);
    }
}
