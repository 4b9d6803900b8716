/*
 * Sends events and user attributes to MoEngage through one MoEHelper obtained in the constructor.
 * All six log overloads end in moeLog, which turns the parameter bundle into a JSONObject, adds
 * the value when there is one and calls trackEvent; item lists are dropped. setUserAttribute first
 * runs BaseChannel's handling, then copies the bundle to MoEngage one key at a time.
 */
package id.co.raltatec.android.analytics.moengage;

import android.content.Context;
import android.os.Bundle;

import com.moengage.core.MoEHelper;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.common.NLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards analytics events and user attributes to MoEngage. Event and parameter names are sent unchanged; a value
 * goes under "value".
 */
public class MoEAnalyticsLogChannel extends BaseChannel {
    private static final String TAG = "MoEAnalyticsLogChannel";

    /**
     * Set once in the constructor and used by every method without a null check.
     */
    private MoEHelper mHelper;

    public MoEAnalyticsLogChannel(Context appContext, Bundle bundle) {
        super(appContext, bundle);
        mHelper = MoEHelper.getInstance(appContext.getApplicationContext());

        NLog.d(TAG, "MoEAnalyticsLogChannel initialization successful");
    }

    @Override
    public void setUserAttribute(Context context, Bundle attributes) {
        // BaseChannel's handling runs before any entry is forwarded.
        super.setUserAttribute(context, attributes);

        for (String key : attributes.keySet()) {
            // Each value is sent as the raw Object taken from the bundle, with one
            // setUserAttribute call per key.
            mHelper.setUserAttribute(key, attributes.get(key));
        }
    }

    private void moeLog(String aEvent, Double aValue, Bundle aParams) {
        String moeEvent = mapEventName(aEvent);
        // A missing bundle becomes an empty JSONObject, so trackEvent always receives an object.
        JSONObject attributes = aParams == null ? new JSONObject() : mapBundleToJSONObject(aParams);

        if (aValue != null) {
            try {
                // JSONObject rejects NaN and infinite doubles with JSONException, and the event is
                // then still tracked without the value. For 2.5, the attributes gain KValue's text
                // mapped to 2.5.
                attributes.put(TEventParam.KValue.toString(), aValue.doubleValue());
            } catch (JSONException e) {
                NLog.e(TAG, e.getMessage());
            }
        }

        NLog.d(TAG, String.format("log - event: %s  value: %s", moeEvent, aValue));
        mHelper.trackEvent(moeEvent, attributes);
    }

    @Override
    public void log(Context context, String event) {
        moeLog(event, null, null);
    }

    @Override
    public void log(Context context, String event, Bundle parameters) {
        moeLog(event, null, parameters);
    }

    /**
     * The item list is not sent to MoEngage.
     */
    @Override
    public void log(Context context, String event, Bundle parameters, List<Bundle> items) {
        moeLog(event, null, parameters);
    }

    /**
     * The double is boxed, so even 0.0 counts as a value and is added to the attributes.
     */
    @Override
    public void log(Context context, String event, double value) {
        moeLog(event, value, null);
    }

    @Override
    public void log(Context context, String event, double value, Bundle parameters) {
        moeLog(event, value, parameters);
    }

    @Override
    public void log(Context context, String event, double value, Bundle parameters, List<Bundle> items) {
        moeLog(event, value, parameters);
    }
}
