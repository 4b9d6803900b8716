/*
 * Sends analytics events and user attributes to the AppsFlyer SDK. The constructor starts tracking
 * with the dev key, sender id and currency from AppsFlyerConfig, and setUserAttribute passes ids,
 * email and, when READ_PHONE_STATE is granted, device ids. Each log overload turns the event name
 * with mapEventName and the parameter Bundle with mapBundleToMap, both from BaseChannel, into one
 * trackEvent call. The overloads that take a value also store it under a key chosen by
 * mapComputedValueParam, and the overloads with item lists drop the items; the TEvent and
 * TEventParam overrides here give AppsFlyer's af_ names.
 */
package id.co.raltatec.android.analytics.appsflyer;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLogChannel extends BaseChannel {
    private static final String TAG = "AppsFlyerLogChannel";

    /**
     * Application context used for every trackEvent call and for the package name in debug logs,
     * whatever context a caller passes to log.
     */
    private Context mAppContext;

    public AppsFlyerLogChannel(Context appContext, Bundle bundle) {
        super(appContext, bundle);
        mAppContext = appContext.getApplicationContext();

        // The first AppsFlyerConfig.getInstance call reads and checks every setting, so a missing
        // dev key, currency or sender id throws here before startTracking runs. The catch covers
        // only IllegalArgumentException: the channel is then still built but the SDK is not
        // started, and other exceptions leave the constructor.
        try {
            String devkey = AppsFlyerConfig.getInstance(appContext).getDevKey();
            // The cast needs getApplicationContext to return the Application object.
            AppsFlyerLib.getInstance().startTracking((Application) mAppContext, devkey);

            String gcmProjectNumber = AppsFlyerConfig.getInstance(appContext).getGCMProjectNumber();
            AppsFlyerLib.getInstance().setGCMProjectID(gcmProjectNumber);

            String currencyCode = AppsFlyerConfig.getInstance(appContext).getCurrency();
            AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);

            AppsFlyerConfig.getInstance(appContext).getEnableHttpFallback();
        }
        catch (IllegalArgumentException e) {
            NLog.e(TAG, String.format("Exception raised: %s", e.toString()));
            return;
        }

        // Reached only when all settings were read and passed to the SDK without an
        // IllegalArgumentException.
        NLog.d(TAG, String.format("AppsFlyerLogChannel initialization successful"));
    }

    @Override
    public void setUserAttribute(Context context, Bundle attributes) {
        // The BaseChannel handling runs before any AppsFlyer call below.
        super.setUserAttribute(context, attributes);

        // Missing keys read as 0 from the Bundle, so the customer id and app id are only sent
        // when the bundle carries them.
        long user_id = attributes.getLong(UserAttributes.USER_ID.toString());
        // Bundle.getString gives null for a missing key, which the check below skips.
        String email = attributes.getString(UserAttributes.USER_EMAIL.toString());
        long app_id = attributes.getLong(UserAttributes.PRODUCT_ID.toString());

        // The check uses the key's presence, so a bundle that holds USER_ID as 0 still sends
        // customer user id "0".
        if (attributes.containsKey(UserAttributes.USER_ID.toString())) {
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(user_id));
        }
        if (email != null && !email.isEmpty()) {
            // Hands the email to the SDK with MD5 as the crypt type, followed by an empty string
            // as a second entry.
            AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, email, "");
        }
        if (attributes.containsKey(UserAttributes.PRODUCT_ID.toString())) {
            AppsFlyerLib.getInstance().setAppId(String.valueOf(app_id));
        }

        // check if we've got permission to read the phone state.
        int hasPermReadPhone = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName());
        // Without the permission neither the IMEI nor the Android id is sent; the attribute values
        // above are sent either way.
        if (hasPermReadPhone == PackageManager.PERMISSION_GRANTED) {
            NLog.d(TAG, "Have permission READ_PHONE_STATE");

            TelephonyManager telephonyManager;
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            AppsFlyerLib.getInstance().setImeiData(imei);

            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppsFlyerLib.getInstance().setAndroidIdData(android_id);

        } else {
            NLog.d(TAG, "Didn't have permission READ_PHONE_STATE");
        }
    }

    @Override
    protected String mapEventName(TEvent event) {
        String appsflyerEvent;

        // Each listed TEvent maps to an AppsFlyer predefined name; any other value, such as KBook,
        // falls through to its own toString.
        switch(event) {
            case KCompleteRegistration:
                appsflyerEvent = "af_complete_registration";
                break;
            case KAddPaymentInfo:
                appsflyerEvent = "af_add_payment_info";
                break;
            case KAddToCart:
                appsflyerEvent = "af_add_to_cart";
                break;
            case KAddToWishList:
                appsflyerEvent = "af_add_to_wishlist";
                break;
            case KInitPaymentCheckout:
                appsflyerEvent = "af_initiated_checkout";
                break;
            case KPurchase:
                appsflyerEvent = "af_purchase";
                break;
            case KView:
                appsflyerEvent = "af_content_view";
                break;
            case KSearch:
                appsflyerEvent = "af_search";
                break;
            case KShare:
                appsflyerEvent = "af_share";
                break;
            case KRate:
                appsflyerEvent = "af_rate";
                break;
            case KCompleteTutorial:
                appsflyerEvent = "af_tutorial_completion";
                break;
            case KAchieveLevel:
                appsflyerEvent = "af_level_achieved";
                break;
            case KUnlockAchievement:
                appsflyerEvent = "af_achievement_unlocked";
                break;
            case KConsumeCredits:
                appsflyerEvent = "af_spent_credits";
                break;
            case KLogin:
                appsflyerEvent = "af_login";
                break;
            case KReengage:
                appsflyerEvent = "af_re_engage";
                break;
            case KUpdate:
                appsflyerEvent = "af_update";
                break;
            default:
                appsflyerEvent = event.toString();
                break;
        }

        return appsflyerEvent;
    }

    @Override
    protected String mapEventParam(TEventParam param) {
        String appsflyerEventParam;

        // Listed parameters get AppsFlyer names, e.g. KPrice becomes af_price; others, such as
        // KValue, keep their toString.
        switch (param) {
            case KCurrency:
                appsflyerEventParam = "af_currency";
                break;
            case KRegistrationMethod:
                appsflyerEventParam = "af_registration_method";
                break;
            case KType:
                appsflyerEventParam = "af_content_type";
                break;
            case KId:
                appsflyerEventParam = "af_content_id";
                break;
            case KDescription:
                appsflyerEventParam = "af_description";
                break;
            case KSearchString:
                appsflyerEventParam = "af_search_string";
                break;
            case KSuccess:
                appsflyerEventParam = "af_success";
                break;
            case KMaxRating:
                appsflyerEventParam = "af_max_rating_value";
                break;
            case KPaymentInfoAvailable:
                appsflyerEventParam = "af_payment_info_available";
                break;
            case KNumItems:
                appsflyerEventParam = "af_quantity";
                break;
            case KPrice:
                appsflyerEventParam = "af_price";
                break;
            case KLevel:
                appsflyerEventParam = "af_level";
                break;
            default:
                appsflyerEventParam = param.toString();
                break;
        }

        return appsflyerEventParam;
    }

    @Override
    public void log(Context context, String event) {
        String afEvent = mapEventName(event);
        String logString = String.format("log - event: %s  package: %s", afEvent, mAppContext.getPackageName());
        NLog.d(TAG, logString);

        // Passing null as the value map sends the event with no parameters.
        AppsFlyerLib.getInstance().trackEvent(mAppContext, afEvent, null);
    }

    @Override
    public void log(Context context, String event, Bundle parameters) {
        String afEvent = mapEventName(event);
        Map<String, Object> eventMap = mapBundleToMap(parameters);
        String logString = String.format("log - event: %s  package: %s", afEvent, mAppContext.getPackageName());
        NLog.d(TAG, logString);
        AppsFlyerLib.getInstance().trackEvent(mAppContext, afEvent, eventMap);
    }

    @Override
    public void log(Context context, String event, Bundle parameters, List<Bundle> items) {
        // The items list is dropped; only the event and its parameters reach AppsFlyer.
        log(context, event, parameters);
    }

    /**
     * Picks the AppsFlyer key that carries a numeric value for the event: price-like events use
     * af_price, KPurchase and KBook use af_revenue, KRate uses af_rating_value. It returns null
     * when TEvent.fromString gives null or the event is none of these, and the callers then fall
     * back to KValue.
     */
    private String mapComputedValueParam(String event) {
        String afParam = null;

        TEvent tEvent = TEvent.fromString(event);
        if (tEvent != null) {
            switch (tEvent) {
                case KAddToCart:
                case KAddToWishList:
                case KInitPaymentCheckout:
                case KView:
                case KConsumeCredits:
                    afParam = "af_price";
                    break;
                case KPurchase:
                case KBook:
                    afParam = "af_revenue";
                    break;
                case KRate:
                    afParam = "af_rating_value";
                    break;
                default:
                    break;
            }
        }

        return afParam;
    }

    @Override
    public void log(Context context, String event, double value) {
        String afEvent = mapEventName(event);

        Map<String, Object> eventValue = new HashMap<String, Object>();

        // store the value under the AppsFlyer parameter matching the event, or under KValue otherwise
        String computedValueKey = mapComputedValueParam(event);

        if (computedValueKey != null) {
            // The value is sent as a string, e.g. 9.99 becomes "9.99".
            eventValue.put(computedValueKey, String.valueOf(value));
        } else {
            // The fallback key is the KValue enum's toString, not an af_ name.
            eventValue.put(TEventParam.KValue.toString(), String.valueOf(value));
        }

        // %f prints six decimals in the log only, e.g. 9.99 as 9.990000; the map keeps the
        // String.valueOf form.
        String logString = String.format("log - event: %s  value: %f package: %s", afEvent, value, mAppContext.getPackageName());
        NLog.d(TAG, logString);
        AppsFlyerLib.getInstance().trackEvent(mAppContext, afEvent, eventValue);
    }

    @Override
    public void log(Context context, String event, double value, Bundle parameters) {
        String afEvent = mapEventName(event);
        // The value is put after the bundle is mapped, so it overwrites any entry mapBundleToMap
        // produced under the same key.
        Map<String, Object> eventValue = mapBundleToMap(parameters);

        String computedValueKey = mapComputedValueParam(event);
        if (computedValueKey != null) {
            eventValue.put(computedValueKey, String.valueOf(value));
        } else {
            eventValue.put(TEventParam.KValue.toString(), String.valueOf(value));
        }

        String logString = String.format("log - event: %s  value: %f package: %s", afEvent, value, mAppContext.getPackageName());
        NLog.d(TAG, logString);
        AppsFlyerLib.getInstance().trackEvent(mAppContext, afEvent, eventValue);
    }

    @Override
    public void log(Context context, String event, double value, Bundle parameters, List<Bundle> items) {
        // Items are dropped here as well; the value and parameters go through the four-argument
        // overload.
        log(context, event, value, parameters);
    }

    /**
     * The channel keeps no queue of its own; every log call hands its event to trackEvent at once.
     */
    @Override
    public void flush() {
        /* Nothing to flush. */
    }
}
