/*
 * Gives analytics channels shared helpers for renaming events and parameters and for converting
 * Bundles, plus empty default hooks. A name is first looked up as a TEvent or TEventParam
 * constant, then passed to an overridable mapper whose default is that constant's toString(). Each
 * Bundle converter walks the keys, renames most of them through mapEventParam, and reshapes the
 * values for a Bundle, an object Map, a JSONObject or a String map. Subclasses override only the
 * mappers and hooks they need.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChannel implements IChannel {

    /**
     * Both arguments are ignored here; subclasses that need the context or initial values must
     * read them in their own constructors.
     */
    public BaseChannel(Context context, Bundle initValue) {
    }

    /**
     * Names for which fromString yields null are returned unchanged. Known names are sent to the
     * TEvent overload, so a subclass can rename them by overriding that overload alone.
     */
    protected String mapEventName(String eventName) {
        String result = eventName;

        TEvent event = TEvent.fromString(eventName);
        if (event != null)
            result = mapEventName(event);

        return result;
    }

    protected String mapEventName(TEvent eventName) {
        return eventName.toString();
    }

    /**
     * Works the same way as mapEventName: an unknown key stays as is, and a known key goes through
     * the overridable TEventParam overload.
     */
    protected String mapEventParam(String key) {
        String result = key;

        TEventParam param = TEventParam.fromString(key);
        if (param != null)
            result = mapEventParam(param);

        return result;
    }

    protected String mapEventParam(TEventParam key) {
        return key.toString();
    }

    /**
     * Null becomes "", and an Object[] such as {"a","b"} becomes "[a, b]". Primitive arrays are
     * not Object[], so they fall through to toString().
     */
    protected String mapEventParamValue(Object value) {
        String result = "";

        if (value != null) {
            if (value instanceof Object[])
                result = Arrays.toString((Object[])value);
            else
                result = value.toString();
        }

        return result;
    }

    /**
     * The bundle must not be null, since keySet() is called on it directly. Int, long, double,
     * float and boolean values keep their types; anything else is stored as its string, and null
     * is stored as "".
     */
    protected Bundle mapBundle(Bundle bundle) {
        Bundle result = new Bundle();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            String newKey = mapEventParam(key);
            Object value = bundle.get(key);

            if (value instanceof Integer)
                result.putInt(newKey, (Integer)value);
            else if (value instanceof Long)
                result.putLong(newKey, (Long)value);
            else if (value instanceof Double)
                result.putDouble(newKey, (Double)value);
            else if (value instanceof Float)
                result.putFloat(newKey, (Float)value);
            else if (value instanceof Boolean)
                result.putBoolean(newKey, (Boolean)value);
            else {
                String newValue = value == null ? "" : value.toString();
                result.putString(newKey, newValue);
            }
        }
        return result;
    }

    protected Map<String, Object> mapBundleToMap(Bundle bundle) {
        return mapBundleToMap(bundle, false);
    }

    protected Map<String, Object> mapBundleToMap(Bundle bundle, boolean showLabel) {
        if (bundle == null)
            return null;

        // This removes the label from the caller's own bundle before copying, so the caller sees
        // the label gone afterwards.
        if (!showLabel)
            bundle.remove(TEventParam.KLabel.toString());

        Map<String, Object> result = new HashMap();
        Set<String> keys = bundle.keySet();

        for (String key : keys) {
            String newKey = mapEventParam(key);
            Object value = bundle.get(key);

            // Empty strings are dropped from the map, but null values are still added as null
            // entries.
            if (value instanceof String) {
                String strValue = (String)value;
                if (strValue.isEmpty())
                    continue;
            }

            result.put(newKey, value);
        }
        return result;
    }

    protected JSONObject mapBundleToJSONObject(Bundle bundle) {
        if (bundle == null)
            return null;

        JSONObject result = new JSONObject();
        Set<String> keys = bundle.keySet();

        // Keys here are written under their original names, unlike the other converters.
        for (String key : keys) {
            // the mapped name is not used here; the original key is kept
            mapEventParam(key);
            Object value = bundle.get(key);

            try {
                // An entry that put rejects is skipped silently, and the rest of the object is
                // still built.
                result.put(key, value);
            } catch (JSONException e) {
            }
        }

        return result;
    }

    protected Map<String, String> mapBundleToStringMap(Bundle bundle) {
        if (bundle == null)
            return null;

        Map<String, String> result = new HashMap();
        Set<String> keys = bundle.keySet();

        for (String key : keys) {
            String newKey = mapEventParam(key);
            Object value = bundle.get(key);
            // Every value is turned into a string, so a null value ends up as "" rather than being
            // left out.
            String newValue = mapEventParamValue(value);
            result.put(newKey, newValue);
        }

        return result;
    }

    /**
     * Activation, flushing, user attributes, lifecycle callbacks and push-open handling all
     * default to doing nothing.
     */
    public void activate(Context context, double value) {
    }

    public void deactivate(Context context, double value) {
    }

    public void flush() {
    }

    public void setUserAttribute(Context context, Bundle params) {
    }

    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void onBackPressed(Context context) {
    }

    public void onSaveInstanceState(Context context, Bundle savedInstanceState) {
    }

    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
    }

    public void onNewIntent(Context context, Intent intent) {
    }

    public void onPushNotificationOpen(Context context, Bundle extras, String deepLink) {
    }

}
