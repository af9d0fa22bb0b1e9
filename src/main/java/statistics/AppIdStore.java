package statistics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences that keep the invitation code hashes this app was set up with.
 */
public class AppIdStore {

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("AppIdStore", Context.MODE_PRIVATE);
    }
}
