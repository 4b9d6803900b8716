/*
 * Declares the calls every analytics channel must handle: Activity lifecycle callbacks, activate
 * and deactivate with a numeric value, a family of log overloads, push notification opens and
 * flush. Each call except flush receives a Context, and an implementation must supply all of them.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public interface IChannel {
    void onStart(Context context);
    void onStop(Context context);
    void onPause(Context context);
    void onResume(Context context);
    void onNewIntent(Context context, Intent intent);
    void onSaveInstanceState(Context context, Bundle outState);
    void onRestoreInstanceState(Context context, Bundle savedInstanceState);
    void onDestroy(Context context);
    void onBackPressed(Context context);

    void activate(Context context, double value);
    void deactivate(Context context, double value);

    void log(Context context, String event);
    void log(Context context, String event, Bundle parameters);
    void log(Context context, String event, Bundle parameters, List<Bundle> items);
    void log(Context context, String event, double value);
    void log(Context context, String event, double value, Bundle parameters);
    void log(Context context, String event, double value, Bundle parameters, List<Bundle> items);

    void onPushNotificationOpen(Context context, Bundle message, String source);

    void flush();
}
