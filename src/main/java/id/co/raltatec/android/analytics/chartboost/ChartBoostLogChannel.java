/*
 * Starts the Chartboost SDK with the app id and signature from ChartBoostConfig and relays
 * activity lifecycle callbacks to it. Every log overload has an empty body, so events sent to this
 * channel are not forwarded anywhere. Each lifecycle override runs the BaseChannel handler first
 * and then the matching Chartboost call.
 */
package id.co.raltatec.android.analytics.chartboost;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.common.NLog;

import java.util.List;

public class ChartBoostLogChannel extends BaseChannel {
    private static final String TAG = "ChartBoostLogChannel";

    /**
     * The appContext must be an Activity, since it is cast for startWithAppId, and config errors
     * are not caught here: a missing app id or signature throws IllegalArgumentException out of
     * the constructor.
     */
    public ChartBoostLogChannel(Context appContext, Bundle bundle) {
        super(appContext, bundle);

        String appId = ChartBoostConfig.getInstance(appContext).getAppId();
        String appSignature = ChartBoostConfig.getInstance(appContext).getAppSignature();

        Chartboost.startWithAppId((Activity)appContext, appId, appSignature);
    }

    @Override
    public void log(Context context, String event) {
    }

    @Override
    public void log(Context context, String event, Bundle parameters) {
    }

    @Override
    public void log(Context context, String event, Bundle parameters, List<Bundle> items) {
    }

    @Override
    public void log(Context context, String event, double value) {
    }

    @Override
    public void log(Context context, String event, double value, Bundle parameters) {
    }

    @Override
    public void log(Context context, String event, double value, Bundle parameters, List<Bundle> items) {
    }

    /**
     * Each lifecycle callback casts its context to Activity, so callers must pass the activity
     * whose lifecycle is changing.
     */
    @Override
    public void onPause(Context context) {
        super.onPause(context);
        NLog.d(TAG, "onPause(context)");
        Chartboost.onPause((Activity)context);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);

        NLog.d(TAG, "onResume(context)");
        Chartboost.onResume((Activity)context);
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);

        NLog.d(TAG, "onStart(context)");
        Chartboost.onStart((Activity)context);
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);

        NLog.d(TAG, "onStop(context)");
        Chartboost.onStop((Activity)context);
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);

        NLog.d(TAG, "onDestroy(context)");
        Chartboost.onDestroy((Activity)context);
    }
}
