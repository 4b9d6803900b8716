/*
 * Each log overload funnels into fbLog, which maps the event name, rewrites the parameter bundle
 * through fbBundle and then chooses between logPurchase and four forms of logEvent, depending on
 * whether a value and parameters were given. The constructor initialises the Facebook SDK when
 * needed and decides once whether mLogger exists, and every method that talks to Facebook checks
 * that field first. mapEventName and mapEventParam translate the shared TEvent and TEventParam
 * names, and any name without a Facebook counterpart keeps its own text.
 */
package id.co.raltatec.android.analytics.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.common.NLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

/**
 * Forwards analytics events to Facebook App Events, translating internal names to Facebook's standard ones. Without
 * the Facebook application id in the manifest, mLogger stays null and nothing is sent.
 */
public class FacebookLogChannel extends BaseChannel {
    private static final String TAG = "FacebookLogChannel";

    /**
     * Null when the constructor found no application id; activate, deactivate, flush and fbLog
     * then all return without effect.
     */
    private AppEventsLogger mLogger;

    public FacebookLogChannel(Context appContext, Bundle bundle) {
        super(appContext, bundle);

        // Initialises the SDK with the application context only if it is not initialised yet, so
        // creating several channels does not run initialisation again.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(appContext.getApplicationContext());
        }
        // Returning here leaves mLogger null, which turns every later call on this channel into a
        // no-op.
        if (FacebookSdk.getApplicationId() == null) {
            NLog.e(TAG, "The Facebook application id is missing.");
            return;
        }
        // The logger is built from the context passed in, whereas initialisation above used its
        // application context.
        mLogger = AppEventsLogger.newLogger(appContext);

        NLog.d(TAG, "FacebookLogChannel initialization successful");
    }

    /**
     * The value argument is not used; only the Facebook app-activation call is made, and only when
     * a logger exists.
     */
    @Override
    public void activate(Context context, double value) {
        if (mLogger != null) {
            AppEventsLogger.activateApp(context);
        }
    }

    /**
     * Like activate, the value is ignored and the call is skipped when there is no logger.
     */
    @Override
    public void deactivate(Context context, double value) {
        if (mLogger != null) {
            AppEventsLogger.deactivateApp(context);
        }
    }

    /**
     * Sends whatever the Facebook logger has buffered; it does nothing without a logger.
     */
    @Override
    public void flush() {
        if (mLogger != null) {
            mLogger.flush();
        }
    }

    @Override
    protected String mapEventName(TEvent event) {
        switch (event) {
            case KCompleteRegistration:
                return AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
            case KView:
                return AppEventsConstants.EVENT_NAME_VIEWED_CONTENT;
            case KSearch:
                return AppEventsConstants.EVENT_NAME_SEARCHED;
            case KRate:
                return AppEventsConstants.EVENT_NAME_RATED;
            case KCompleteTutorial:
                return AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL;
            case KAddToCart:
                return AppEventsConstants.EVENT_NAME_ADDED_TO_CART;
            case KAddToWishList:
                return AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST;
            case KInitPaymentCheckout:
                return AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT;
            case KAddPaymentInfo:
                return AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO;
            case KPurchase:
                return AppEventsConstants.EVENT_NAME_PURCHASED;
            case KAchieveLevel:
                return AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL;
            case KUnlockAchievement:
                return AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT;
            case KConsumeCredits:
                return AppEventsConstants.EVENT_NAME_SPENT_CREDITS;
            // Any event not listed keeps the TEvent's own toString text as its Facebook name.
            default:
                return event.toString();
        }
    }

    @Override
    protected String mapEventParam(TEventParam param) {
        switch (param) {
            case KCurrency:
                return AppEventsConstants.EVENT_PARAM_CURRENCY;
            case KRegistrationMethod:
                return AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD;
            case KType:
                return AppEventsConstants.EVENT_PARAM_CONTENT_TYPE;
            case KId:
                return AppEventsConstants.EVENT_PARAM_CONTENT_ID;
            case KSearchString:
                return AppEventsConstants.EVENT_PARAM_SEARCH_STRING;
            case KSuccess:
                return AppEventsConstants.EVENT_PARAM_SUCCESS;
            case KMaxRating:
                return AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE;
            case KPaymentInfoAvailable:
                return AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE;
            case KNumItems:
                return AppEventsConstants.EVENT_PARAM_NUM_ITEMS;
            case KLevel:
                return AppEventsConstants.EVENT_PARAM_LEVEL;
            case KDescription:
                return AppEventsConstants.EVENT_PARAM_DESCRIPTION;
            // Any parameter not listed keeps the TEventParam's own toString text as its key.
            default:
                return param.toString();
        }
    }

    /**
     * Facebook takes only string and number values, so booleans become "1" or "0".
     */
    private Bundle fbBundle(Bundle aParams) {
        // A null bundle stays null, so fbLog can pick the logEvent forms that take no parameters.
        if (aParams == null) {
            return null;
        }
        // mapBundle comes from BaseChannel, and the loop below edits the bundle it returns in
        // place.
        Bundle result = mapBundle(aParams);
        for (String key : result.keySet()) {
            Object value = result.get(key);
            // Only Boolean values change: each becomes Facebook's yes or no constant under the
            // same key, while strings, numbers and other values pass through unchanged.
            if (value instanceof Boolean) {
                result.putString(key, (Boolean) value ? AppEventsConstants.EVENT_PARAM_VALUE_YES : AppEventsConstants.EVENT_PARAM_VALUE_NO);
            }
        }
        return result;
    }

    /**
     * A purchase with a known currency goes through logPurchase; every other event through logEvent.
     */
    private void fbLog(String aEvent, Double aValue, Bundle aParams) {
        if (mLogger == null) {
            return;
        }

        // This calls the inherited String overload of mapEventName, not the TEvent switch above.
        String fbEvent = mapEventName(aEvent);
        Bundle params = fbBundle(aParams);
        NLog.d(TAG, String.format("log - event: %s  value: %s", fbEvent, aValue));

        // The purchase test compares the raw incoming name with KPurchase's text, before mapping,
        // and needs both a value and parameters. For example, value 9.99 with currency "USD" is
        // logged as a purchase of BigDecimal 9.99 in US dollars.
        if (aValue != null && params != null && TEvent.KPurchase.toString().equals(aEvent)) {
            // The currency is read under Facebook's parameter key, so it is found only if the
            // bundle holds it under that key after mapping.
            String currency = params.getString(AppEventsConstants.EVENT_PARAM_CURRENCY);
            try {
                mLogger.logPurchase(BigDecimal.valueOf(aValue), Currency.getInstance(currency), params);
                return;
            } catch (RuntimeException e) {
                NLog.e(TAG, "Invalid purchase currency: " + currency);
            }
        }

        // Four combinations, so that the double and the Bundle are passed only when present and
        // Facebook never receives a null bundle.
        if (aValue == null) {
            if (params == null) {
                mLogger.logEvent(fbEvent);
            } else {
                mLogger.logEvent(fbEvent, params);
            }
        } else {
            if (params == null) {
                mLogger.logEvent(fbEvent, aValue);
            } else {
                mLogger.logEvent(fbEvent, aValue, params);
            }
        }
    }

    /**
     * Overloads without a value pass null, which keeps fbLog off the purchase path and away from
     * the logEvent forms that take a value.
     */
    @Override
    public void log(Context context, String event) {
        fbLog(event, null, null);
    }

    @Override
    public void log(Context context, String event, Bundle parameters) {
        fbLog(event, null, parameters);
    }

    /**
     * The item list is not sent to Facebook.
     */
    @Override
    public void log(Context context, String event, Bundle parameters, List<Bundle> items) {
        fbLog(event, null, parameters);
    }

    /**
     * The primitive double is boxed, so on these paths a value is always present, even 0.0.
     */
    @Override
    public void log(Context context, String event, double value) {
        fbLog(event, value, null);
    }

    @Override
    public void log(Context context, String event, double value, Bundle parameters) {
        fbLog(event, value, parameters);
    }

    /**
     * The item list is dropped here as well; only the value and the parameters reach fbLog.
     */
    @Override
    public void log(Context context, String event, double value, Bundle parameters, List<Bundle> items) {
        fbLog(event, value, parameters);
    }
}
