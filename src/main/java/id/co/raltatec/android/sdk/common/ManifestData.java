/*
 * Reads SDK settings from the application manifest through the inherited ManifestReader getters
 * and caches each one in a static field. A getter goes back to the manifest only while its field
 * is null, or for several string values also while it is empty, and otherwise returns the cached
 * value. Most keys are the SDK package name plus a suffix, so the product id key becomes
 * id.co.raltatec.android.sdk.PRODUCT_ID. The market, Line channel and Play Games keys use fixed
 * names instead. Nothing in this class clears the cache, so all callers in the process share a
 * value once it is stored.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * Provides access to Application manifest file (AndroidManifest.xml)
 *
 */
public class ManifestData extends ManifestReader {

    private static final String KTag = "ManifestData";

    /**
     * Prefix for most manifest keys. Changing it changes every prefixed entry the app must
     * declare.
     */
    private static final String MG_PACKAGE_NAME = "id.co.raltatec.android.sdk";

    //region Member Data
    private static Long mProductId = null;
    /**
     * These caches use boxed types so that null can mean "not read yet", even for int and boolean
     * settings.
     */
    private static String mAppId = null;
    private static String mAppSecret = null;
    private static String mGameName = null;
    private static String mLandscapeBackgroundImg = null;
    private static String mPortraitBackgroundImg = null;
    private static String mGameLogoImg = null;
    private static Integer mOpenRatingLogin = null;
    private static Integer mOpenRatingLevel = null;
    private static Integer mPlatformIndex = null;
    private static Integer mTopupChannelLevel = null;
    private static Integer mMinRatingForGoogle = null;
    private static String mGplusLicenseKey = null;
    private static Boolean mEnableGoogleWallet = null;
    private static Boolean mLoginGpgsAtBeginning = null;
    private static String mMarket;
    private static Boolean mIsGpgsSupported = null;

    private static String mLineAppId = null;
    private static String mLineChannelId = null;

    //endregion

    /**
     * Default image resource names
     */
    private static final String DEFAULT_IMG_GAME_LOGO = "ic_game_logo";
    /**
     * Passed as fallback arguments to getString for the background and logo keys below.
     */
    private static final String DEFAULT_BG_LANDSCAPE = "bg_full_landscape";
    private static final String DEFAULT_BG_PORTRAIT = "bg_full_portrait";

    //region public Methods

    public static Long getProductId(Context aContext) {

        if (mProductId == null) {
            mProductId = getLong(aContext, MG_PACKAGE_NAME + ".PRODUCT_ID");
        }

        return mProductId;
    }

    public static String getAppId(Context aContext) {

        // A cached empty string is read again on the next call. The same rule holds for the
        // secret, the license key and both Line ids.
        if (mAppId == null || mAppId.length() == 0) {
            mAppId = getString(aContext, MG_PACKAGE_NAME + ".APP_ID");
        }

        return mAppId;
    }

    public static String getAppSecret(Context aContext) {

        if (mAppSecret == null || mAppSecret.length() == 0) {
            mAppSecret = getString(aContext, MG_PACKAGE_NAME + ".APP_SECRET");
        }

        return mAppSecret;
    }

    public static String getGplusLicenseKey(Context aContext) {

        if (mGplusLicenseKey == null || mGplusLicenseKey.length() == 0) {
            mGplusLicenseKey = getString(aContext, MG_PACKAGE_NAME + ".google.plus.LICENSE_KEY");
        }

        return mGplusLicenseKey;
    }

    public static SupportedPlatforms.Platform getPlatform(Context aContext) {

        // Only the raw index is cached; the index-to-platform lookup runs again on every call.
        if (mPlatformIndex == null) {
            mPlatformIndex = getInt(aContext, MG_PACKAGE_NAME + ".PLATFORM");
        }

        return SupportedPlatforms.getPlatform(SupportedPlatforms.PlatformType.fromValue(mPlatformIndex));
    }

    public static String getGameName(Context aContext) {

        if (mGameName == null) {
            mGameName = getString(aContext, MG_PACKAGE_NAME + ".GAME_NAME");
        }

        return mGameName;
    }

    public static int getTopupChannelLevel(Context aContext) {

        if (mTopupChannelLevel == null) {
            // Passes -1 as the fallback, as the rating login, rating level and minimum Google
            // rating getters do.
            mTopupChannelLevel = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_CHANNEL_LEVEL", -1);
        }

        return mTopupChannelLevel;
    }
    public static boolean getEnableGoogleWallet(Context aContext) {

        if (mEnableGoogleWallet == null) {
            // Passes true as the fallback, unlike the Play Games login flag below, which passes
            // false.
            mEnableGoogleWallet = getBoolean(aContext, MG_PACKAGE_NAME + ".ENABLE_GW",true);
        }

        return mEnableGoogleWallet;
    }

    public static String getFullLandscapeBackgroundImg(Context context) {

        if (mLandscapeBackgroundImg == null) {
            mLandscapeBackgroundImg = getString(
                    context,
                    MG_PACKAGE_NAME + ".LANDSCAPE_BACKGROUND",
                    DEFAULT_BG_LANDSCAPE);
        }

        return mLandscapeBackgroundImg;
    }

    public static String getFullPortraitBackgroundImg(Context context) {

        if (mPortraitBackgroundImg == null) {
            mPortraitBackgroundImg = getString(
                    context,
                    MG_PACKAGE_NAME + ".PORTRAIT_BACKGROUND",
                    DEFAULT_BG_PORTRAIT);
        }

        return mPortraitBackgroundImg;
    }

    public static String getGameLogoImg(Context context) {

        if (mGameLogoImg == null) {
            mGameLogoImg = getString(
                    context,
                    MG_PACKAGE_NAME + ".GAME_LOGO",
                    DEFAULT_IMG_GAME_LOGO);
        }

        return mGameLogoImg;
    }

    public static int getOpenRatingLogin(Context aContext) {

        if (mOpenRatingLogin == null) {
            mOpenRatingLogin = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_RATING_LOGIN", -1);
        }

        return mOpenRatingLogin;
    }

    public static int getOpenRatingLevel(Context aContext) {

        if (mOpenRatingLevel == null) {
            mOpenRatingLevel = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_RATING_LEVEL", -1);
        }

        return mOpenRatingLevel;
    }

    public static int getMinimumRatingForGoogle(Context aContext) {

        if(mMinRatingForGoogle == null) {
            mMinRatingForGoogle = getInt(aContext, MG_PACKAGE_NAME + ".MIN_RATING_FOR_GOOGLE", -1);
        }

        return mMinRatingForGoogle;
    }

    public static boolean mgLoginGpgsAtBeginning(Context aContext) {

        if (mLoginGpgsAtBeginning == null) {
            mLoginGpgsAtBeginning = getBoolean(aContext, MG_PACKAGE_NAME + ".LOGIN_GPGS_AT_BEGINNING", false);
        }

        return mLoginGpgsAtBeginning;
    }

    public static String getMarket(Context context) {

        if (mMarket == null) {
            // This key has no SDK prefix and uses "default" as its fallback.
            mMarket = getString(context , "AF_PRE_INSTALL_NAME", "default");
        }

        return mMarket;
    }

    public static boolean isGpgsSupported(Context aContext) {

        if (mIsGpgsSupported == null) {

            // Support depends on whether the Google Play Games app id entry holds non-blank text.
            // For example, null or "  " gives false and "123" gives true. The Boolean is cached,
            // so the check and its log line run once per process.
            String appId = getString(aContext, "com.google.android.gms.games.APP_ID");

            if (appId != null && appId.trim().length() > 0) {

                NLog.d(KTag, "GPGS supported. ID: " + appId);

                mIsGpgsSupported = true;

            } else {

                NLog.d(KTag, "GPGS unsupported");

                mIsGpgsSupported = false;

            }
        }

        return mIsGpgsSupported;
    }

    public static String getLineAppId(Context aContext) {

        if (mLineAppId == null || mLineAppId.length() == 0) {
            mLineAppId = getString(aContext, MG_PACKAGE_NAME + ".line.APP_ID");
        }

        return mLineAppId;
    }

    public static String getLineChannelId(Context aContext) {

        if (mLineChannelId == null || mLineChannelId.length() == 0) {
            // This key is in the Line SDK's own namespace rather than under the SDK prefix.
            mLineChannelId = getString(aContext, "jp.line.sdk.ChannelId");
        }

        return mLineChannelId;
    }
    //endregion

}
