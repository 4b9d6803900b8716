package id.co.raltatec.android.common;

public class NDateTimeUtils {

    /**
     * The current time in milliseconds since the epoch.
     */
    public static long GetCurrentDateTime() {
        // This is wall-clock time, so it can jump when the device clock is changed.
        return System.currentTimeMillis();
    }
}
