/*
 * Reads the AppsFlyer dev key, currency, sender id and HTTP-fallback flag from manifest metadata
 * through ManifestReader and holds them in one shared instance. The private constructor checks the
 * three string settings in order and throws IllegalArgumentException at the first one that is null
 * or empty, before the flag is read. getInstance builds that instance on first use and returns the
 * cached one afterwards.
 */
package id.co.raltatec.android.analytics.appsflyer;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

public class AppsFlyerConfig extends ManifestReader {
    private static final String TAG = "AppsFlyerConfig";

    private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.appsflyer";

    private static final String SENDER_ID = "SENDER_ID";
    /**
     * Manifest keys are package-qualified, e.g.
     * "id.co.raltatec.android.analytics.appsflyer.DEV_KEY"; SENDER_ID alone is looked up
     * unqualified.
     */
    private static final String DEV_KEY = String.format("%s.%s", PACKAGE_NAME, "DEV_KEY");
    private static final String CURRENCY = String.format("%s.%s", PACKAGE_NAME, "CURRENCY");
    private static final String ENABLE_HTTP_FALLBACK = String.format("%s.%s", PACKAGE_NAME, "ENABLE_HTTP_FALLBACK");

    /**
     * Set only after a constructor call returns, so while a setting is missing each getInstance
     * call rereads the manifest and throws again.
     */
    private static AppsFlyerConfig sInstance = null;

    private String mDevKey;
    private String mCurrency;
    private boolean mEnableHttpFallback;
    private String mSenderId;

    private AppsFlyerConfig(Context context) {
        if (context == null) {
            throw new NullPointerException("The context parameter is null.");
        }

        String devKey = getString(context, DEV_KEY);

        if (devKey == null || devKey.isEmpty()) {
            throw new IllegalArgumentException("The AppsFlyer " + DEV_KEY + " configuration setting is null or invalid.");
        }
        this.mDevKey = devKey;
        NLog.d(TAG, "Retrieved " + DEV_KEY + " setting value: " + this.mDevKey);

        String currency = getString(context, CURRENCY);
        if (currency == null || currency.isEmpty()) {
            throw new IllegalArgumentException("The AppsFlyer " + CURRENCY + " configuration setting is null or invalid.");
        }

        mCurrency = currency;
        NLog.d(TAG, "Retrieved " + CURRENCY + " setting value: " + this.mCurrency);

        String senderId = getString(context, SENDER_ID);
        if (senderId == null || senderId.isEmpty()) {
            throw new IllegalArgumentException("The AppsFlyer " + SENDER_ID + " configuration setting is null or invalid.");
        }
        // the manifest value carries a 3-character prefix before the project number
        mSenderId = senderId.substring(3);
        // Logs the raw manifest value, prefix included, while mSenderId keeps the shortened one; a
        // value under three characters makes substring throw StringIndexOutOfBoundsException, not
        // IllegalArgumentException.
        NLog.d(TAG, "Retrieved " + SENDER_ID + " setting value: " + senderId);

        mEnableHttpFallback = getBoolean(context, ENABLE_HTTP_FALLBACK);
        NLog.d(TAG, "Retrieved " + ENABLE_HTTP_FALLBACK + " setting value: " + mEnableHttpFallback);
    }

    public static AppsFlyerConfig getInstance(Context context) {
        // The context is used only on the first successful call; later calls return the cached
        // instance whatever context they pass.
        if (sInstance == null) {
            sInstance = new AppsFlyerConfig(context);
        }

        return sInstance;
    }

    public String getDevKey() {
        return this.mDevKey;
    }

    public String getCurrency() {
        return this.mCurrency;
    }

    public boolean getEnableHttpFallback() {
        return mEnableHttpFallback;
    }

    /**
     * Returns the sender id with its first three characters removed.
     */
    public String getGCMProjectNumber() {
        return mSenderId;
    }
}
