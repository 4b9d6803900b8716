/*
 * Every typed reader goes through getValue, which fetches the application's meta-data bundle again
 * on each call. The reader then takes the stored object directly when it already has the wanted
 * type, or else parses its text. A missing key, a missing meta-data bundle and a failed parse all
 * end in the caller's default, or in null for getString and getLong.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest. Numeric values are stored as numbers by
 * the resource compiler, so the readers convert them.
 */
public class ManifestReader {

    /**
     * Returns null both when the package lookup fails and when the manifest declares no meta-data
     * at all.
     */
    private static Object getValue(Context aContext, String aKey) {
        try {
            Bundle metaData = aContext.getPackageManager().getApplicationInfo(
                    aContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(aKey);
        } catch (PackageManager.NameNotFoundException e) {
            NLog.e("ManifestReader", "Failed to read meta-data " + aKey, e);
            return null;
        }
    }

    public static String getString(Context aContext, String aKey) {
        Object value = getValue(aContext, aKey);
        // Non-string values come back as text; an integer 42 gives "42".
        return value == null ? null : value.toString();
    }

    public static String getString(Context aContext, String aKey, String aDefault) {
        String value = getString(aContext, aKey);
        return value == null ? aDefault : value;
    }

    public static int getInt(Context aContext, String aKey) {
        return getInt(aContext, aKey, 0);
    }

    public static int getInt(Context aContext, String aKey, int aDefault) {
        Object value = getValue(aContext, aKey);
        // A stored number is truncated, not rounded: 3.7 gives 3.
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            // Text such as " 12 " is trimmed and parsed to 12, while "abc" falls back to the
            // default.
            return value == null ? aDefault : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return aDefault;
        }
    }

    /**
     * Returns a boxed Long, so absence and bad text show up as null rather than as a default.
     */
    public static Long getLong(Context aContext, String aKey) {
        Object value = getValue(aContext, aKey);
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? null : Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean getBoolean(Context aContext, String aKey) {
        return getBoolean(aContext, aKey, false);
    }

    public static boolean getBoolean(Context aContext, String aKey, boolean aDefault) {
        Object value = getValue(aContext, aKey);
        if (value instanceof Boolean) return (Boolean) value;
        // Text parses as true only for "true" in any letter case; a stored integer 1 becomes "1"
        // and so gives false.
        return value == null ? aDefault : Boolean.parseBoolean(value.toString().trim());
    }
}
