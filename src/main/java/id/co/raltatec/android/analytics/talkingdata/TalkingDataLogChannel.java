/*
 * Satisfies the BaseChannel contract without any client library. The constructor only hands the
 * context and bundle to BaseChannel, and nothing else is created or configured.
 */
package id.co.raltatec.android.analytics.talkingdata;

import android.content.Context;
import android.os.Bundle;

import id.co.raltatec.android.analytics.BaseChannel;

import java.util.List;

/**
 * TalkingData channel. No channel mask in use enables it, so it sends nothing: all log overloads discard their events.
 */
public class TalkingDataLogChannel extends BaseChannel {

    public TalkingDataLogChannel(Context appContext, Bundle bundle) {
        super(appContext, bundle);
    }

    /**
     * Each overload has an empty body, including those with a value or item list; nothing reads
     * the arguments, so nulls pass without error.
     */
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
}
