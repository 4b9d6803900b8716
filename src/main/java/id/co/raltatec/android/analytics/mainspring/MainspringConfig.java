package id.co.raltatec.android.analytics.mainspring;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * Reads the product id and platform from the manifest once per process; a non-positive product id
 * or a negative platform makes construction fail.
 */
public class MainspringConfig extends ManifestReader{
    /** Tag for use in log messages. */
    private static final String TAG = "MainspringConfig";


    private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.mainspring" ;
    private static final String PLATFORM = "id.co.raltatec.android.sdk.PLATFORM" ;
    /**
     * format with no arguments returns the text unchanged; unlike the Google keys, these use the
     * shared sdk prefix, not PACKAGE_NAME.
     */
    private static final String PRODUCT_ID = String.format("id.co.raltatec.android.sdk.PRODUCT_ID");


    /** The configured product id. */
    private int mProductId ;

    private int mPlatform = -1;

    /**
     * Set only after the constructor succeeds, so a failed read is retried on the next getInstance
     * call.
     */
    private static MainspringConfig sInstance = null ;

    /**
     * Parse the manifest for configuration settings.
     * @param aContext the context whose manifest is read
     * @throws IllegalArgumentException if a required configuration setting is missing or invalid.
     * @throws NullPointerException if aContext is null.
     */
    private MainspringConfig(Context aContext)  {

        if (aContext == null) {
            throw new NullPointerException("The context parameter is null.");
        }

        // Retrieve the product id and platform.
        final int productId = getInt(aContext, PRODUCT_ID);
        final int platformId = getInt(aContext, PLATFORM);

        // The product id must be 1 or more; zero is rejected along with negatives.
        if (productId<=0 ) {
            throw new IllegalArgumentException(
                    "The Mainspring " + PRODUCT_ID + " configuration setting is null or invalid.");
        } else {
            mProductId = productId;
            NLog.d(TAG, "Retrieved " + PRODUCT_ID + " setting value: " + mProductId);
        }

        // Zero is a valid platform; only negatives are rejected.
        if (platformId<0 ) {
            throw new IllegalArgumentException(
                    "The Mainspring " + PLATFORM + " configuration setting is null or invalid.");
        } else {
            mPlatform = platformId;
            NLog.d(TAG, "Retrieved " + PLATFORM + " setting value: " + platformId);
        }

    }


    /**
     * Unsynchronized lazy creation; the context is used only on the first successful call.
     */
    public static MainspringConfig getInstance(Context context){
        if(sInstance==null) sInstance = new MainspringConfig(context);
        return sInstance;
    }


    /**
     * Accessor for the mProductId variable.
     * @return the product id
     */
    public int getProductId() {
        return mProductId;
    }


    /**
     * 0. Raltatec
     * 1. Omogames
     * @return the platform id
     */
    public int getPlatform() {
        return mPlatform;
    }


}
