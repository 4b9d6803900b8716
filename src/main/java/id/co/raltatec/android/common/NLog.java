/*
 * Wraps the android.util.Log calls used by the SDK behind one static switch, and passes every
 * message through String.valueOf first.
 */
package id.co.raltatec.android.common;

import android.util.Log;

/**
 * Logging over android.util.Log, silenced by turnLogOff().
 */
public class NLog {
    /**
     * One process-wide flag: turning logging off anywhere silences every caller until turnLogOn is
     * called.
     */
    private static boolean mIsLogOn = true;

    public static void turnLogOn() {
        mIsLogOn = true;
    }

    public static void turnLogOff() {
        mIsLogOn = false;
    }

    public static void d(String aTag, String aMessage) {
        // String.valueOf turns a null message into "null" instead of passing null to Log.
        if (mIsLogOn) Log.d(aTag, String.valueOf(aMessage));
    }

    public static void i(String aTag, String aMessage) {
        if (mIsLogOn) Log.i(aTag, String.valueOf(aMessage));
    }

    public static void e(String aTag, String aMessage) {
        if (mIsLogOn) Log.e(aTag, String.valueOf(aMessage));
    }

    public static void e(String aTag, String aMessage, Throwable aThrowable) {
        if (mIsLogOn) Log.e(aTag, String.valueOf(aMessage), aThrowable);
    }
}
