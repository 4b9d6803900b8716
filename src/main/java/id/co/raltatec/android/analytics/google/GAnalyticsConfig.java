package id.co.raltatec.android.analytics.google;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * Reads the Google Analytics and AdWords settings from the application manifest once per process;
 * a missing tracking id, conversion id or alphanumeric label makes construction fail rather than
 * leaving a half-filled config.
 */
public class GAnalyticsConfig extends ManifestReader{
    /** Tag for use in log messages. */
    private static final String TAG = "GAdWordsConfig";


    /**
     * Every manifest key below is this package name, a dot, and a suffix, e.g. TRACKING_ID becomes
     * "id.co.raltatec.android.analytics.google.TRACKING_ID".
     */
    private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.google" ;

    /** The Google Analytics tracking id configuration setting. */
    private static final String TRACKING_ID = String.format("%s.%s", PACKAGE_NAME, "TRACKING_ID");

    /** The Google Analytics debug mode configuration setting. */
    private static final String DEBUG_MODE = String.format("%s.%s", PACKAGE_NAME, "DEBUG_MODE");

    /** The adwords conversion id configuration setting. */
    private static final String ADWORDS_CONVERSION_ID = String.format("%s.%s", PACKAGE_NAME , "adwords.CONVERSION_ID");
    /** The adwords alphanumeric configuration setting. */
    private static final String ADWORDS_ALPHANUMERIC = String.format("%s.%s",PACKAGE_NAME, "adwords.ALPHANUMERIC");

    /** The Google Analytics tracking id. */
    private String mTrackingId ;

    /** Whether the Google Analytics tracker runs in debug mode. */
    private boolean mDebugMode;

    /** Conversion Id for AdWords reporting. */
    private String mConversionId;

    /** Alpha Numeric for AdWords reporting. */
    private String mAlphaNumeric;

    /**
     * Set only when construction succeeds; if the constructor throws, it stays null and the next
     * getInstance call reads the manifest again.
     */
    private static GAnalyticsConfig sInstance = null ;

    /**
     * Parse the manifest for configuration settings.
     * @param aContext the context whose manifest is read
     * @throws IllegalArgumentException if a required configuration setting is missing or invalid.
     * @throws NullPointerException if aContext is null.
     */
    private GAnalyticsConfig(Context aContext)  {

        if (aContext == null) {
            throw new NullPointerException("The context parameter is null.");
        }

        // Retrieve the tracking id.
        final String trackingId = getString(aContext, TRACKING_ID);
        // An empty string counts as missing, so a blank manifest entry fails the same way as an
        // absent one.
        if (trackingId == null || trackingId.isEmpty()) {
            throw new IllegalArgumentException(
                    "The GoogleAnalytics " + TRACKING_ID + " configuration setting is null or invalid.");
        } else {
            mTrackingId = trackingId;
            NLog.d(TAG, "Retrieved " + TRACKING_ID + " setting value: " + mTrackingId);
        }

        // Retrieve the debug mode.
        mDebugMode = getBoolean(aContext, DEBUG_MODE);
        NLog.d(TAG, "Retrieved " + DEBUG_MODE + " setting value: " + mDebugMode);

        // Retrieve the adwords conversion id.
        final String conversionId = getString(aContext, ADWORDS_CONVERSION_ID);
        if (conversionId == null || conversionId.isEmpty()) {
            throw new IllegalArgumentException(
                    "The GoogleAdwords " + ADWORDS_CONVERSION_ID + " configuration setting is invalid.");
        } else {
            mConversionId = conversionId;
            NLog.d(TAG, "Retrieved " + ADWORDS_CONVERSION_ID + " setting value: " + mConversionId);
        }

        // Retrieve the adwords alphanumeric.
        final String alphaNumeric = getString(aContext, ADWORDS_ALPHANUMERIC);
        if (alphaNumeric == null || alphaNumeric.isEmpty()) {
            throw new IllegalArgumentException(
                    "The GoogleAdwords " + ADWORDS_ALPHANUMERIC + " configuration setting is invalid.");
        } else {
            NLog.d(TAG, "Retrieved " + ADWORDS_ALPHANUMERIC + " setting value: " + alphaNumeric);
            mAlphaNumeric = alphaNumeric;
        }

    }


    /**
     * Lazy and unsynchronized: two threads arriving together can each build an instance. The
     * context passed on later calls is ignored once the instance exists.
     */
    public static GAnalyticsConfig getInstance(Context context){
        if(sInstance==null) sInstance = new GAnalyticsConfig(context);
        return sInstance;
    }


    /**
     * Accessor for the mTrackingId variable.
     * @return the Google Analytics tracking id
     */
    public String getTrackingId() {
        return mTrackingId;
    }


    /**
     * Accessor for the mDebugMode variable.
     * @return whether debug mode is enabled
     */
    public boolean getDebugMode() {
        return mDebugMode;
    }


    /**
     * Accessor for the mConversionId variable.
     * @return the AdWords conversion id
     */
    public String getConversionId() {
        return mConversionId;
    }


    /**
     * Accessor for the mAlphaNumeric variable.
     * @return the AdWords alphanumeric label
     */
    public String getAlphaNumeric() {
        return mAlphaNumeric;
    }
}
