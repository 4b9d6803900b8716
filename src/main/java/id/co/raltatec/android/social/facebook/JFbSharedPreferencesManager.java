/*
 * Keeps a single instance that writes or removes one access-token string in a private
 * shared-preferences file. The first getInstance call creates it and keeps only the application
 * context of the argument. Later calls return that same instance and ignore their argument.
 */
package id.co.raltatec.android.social.facebook;

import android.content.Context;

/**
 * Keeps the last Facebook access token in shared preferences.
 */
public class JFbSharedPreferencesManager {

    private static final String PREF_NAME = "id.co.raltatec.android.social.facebook";
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";

    private static JFbSharedPreferencesManager sInstance = null;

    private Context mContext;

    private JFbSharedPreferencesManager(Context aContext) {
        // Keeping the application context stops the long-lived singleton from holding on to an
        // Activity.
        mContext = aContext.getApplicationContext();
    }

    public static JFbSharedPreferencesManager getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new JFbSharedPreferencesManager(aContext);
        }
        return sInstance;
    }

    public void saveAccessToken(String aAccessToken) {
        // apply() writes the change in the background; a read made right afterwards through the
        // same preferences object already sees the new value.
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(ACCESS_TOKEN, aAccessToken).apply();
    }

    public void clearAccessToken() {
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(ACCESS_TOKEN).apply();
    }
}
