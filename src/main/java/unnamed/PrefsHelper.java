package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads string values from the app's "var_<package>" preferences file.
 */
public final class PrefsHelper {
    public final Context context;
    public final Context appContext;
    public SharedPreferences sharedPrefs;

    public PrefsHelper(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.sharedPrefs = appContext.getSharedPreferences("var_" + context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The value stored under the key, or "" when there is none.
     */
    public String getValue(String key) {
        sharedPrefs = appContext.getSharedPreferences("var_" + context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, "");
    }
}
