/*
 * Reads the Chartboost app id and app signature from manifest metadata once and serves them
 * through a shared instance. The private constructor throws IllegalArgumentException when either
 * is null or empty, checking the app id first; getInstance builds the instance on first use and
 * reuses it.
 */
package id.co.raltatec.android.analytics.chartboost;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

public class ChartBoostConfig extends ManifestReader {
    private static final String TAG = "ChartBoostConfig";

    private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.chartboost";

    /**
     * Keys are package-qualified, e.g. "id.co.raltatec.android.analytics.chartboost.APP_ID".
     */
    private static final String APP_ID = String.format("%s.%s", PACKAGE_NAME, "APP_ID");
    private static final String APP_SIGNATURE = String.format("%s.%s", PACKAGE_NAME, "APP_SIGNATURE");

    /**
     * Stays null while construction fails, so each getInstance call until one succeeds rereads the
     * manifest.
     */
    private static ChartBoostConfig sInstance = null;

    private String mAppId;
    private String mAppSignature;

    private ChartBoostConfig(Context context) {
        if (context == null) {
            throw new NullPointerException("The context parameter is null.");
        }

        String appId = getString(context, APP_ID);
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("The ChartBoost " + APP_ID + " configuration setting is null or invalid.");
        }

        this.mAppId = appId;
        NLog.d(TAG, "Retrieved " + APP_ID + " setting value: " + this.mAppId);

        String appSignature = getString(context, APP_SIGNATURE);
        if (appSignature == null || appSignature.isEmpty()) {
            throw new IllegalArgumentException("The ChartBoost " + APP_SIGNATURE + " configuration setting is null or invalid.");
        }

        this.mAppSignature = appSignature;
        // Only the key is logged here, unlike the app id, whose value is logged too.
        NLog.d(TAG, "Retrieved " + APP_SIGNATURE + " setting.");
    }

    public static ChartBoostConfig getInstance(Context context) {
        // Later calls ignore their context and return the first instance built.
        if (sInstance == null) {
            sInstance = new ChartBoostConfig(context);
        }

        return sInstance;
    }

    public String getAppId() {
        return this.mAppId;
    }

    public String getAppSignature() {
        return this.mAppSignature;
    }
}
