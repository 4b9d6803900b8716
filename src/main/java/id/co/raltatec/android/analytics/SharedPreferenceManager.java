/*
 * Persists analytics state in one private SharedPreferences file named by PREF_NAME. It holds user
 * attributes keyed by UserAttributes constants, an install marker, per-user top-up flags,
 * activation and deactivation timestamps, mission and update start times, and SDK, device and
 * location strings. A single lazily created instance keeps the first non-null Context it is given,
 * and every method reopens the same file through that Context. Writes go through Editor.apply,
 * which updates the in-memory copy at once and writes to disk asynchronously. The typed readers
 * return fixed defaults (empty text, -1, -1.0f or false) when a key is missing.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import id.co.raltatec.android.common.NLog;

import java.util.Map;

/**
 * Manages all preference storage
 */

public class SharedPreferenceManager {
    public static final String TAG = "SharedPreferenceManager";
    private static SharedPreferenceManager instance;
    /**
     * Held by the singleton for the life of the process; every accessor uses it to open PREF_NAME.
     */
    private Context mContext;

    /**
     * All keys live in this single file, so the key constants below and the names of
     * UserAttributes constants share one namespace; a UserAttributes name equal to one of these
     * keys would overwrite it.
     */
    private static final String PREF_NAME = "id.co.raltatec.android.analytics";
    private static final String APP_ACTIVATE_TIMESTAMP = "APP_ACTIVATE_TIMESTAMP";
    private static final String APP_DEACTIVATE_TIMESTAMP = "APP_DEACTIVATE_TIMESTAMP";
    private static final String USER_ACTIVATE_STATE = "USER_ACTIVATE_STATE";
    private static final String USER_ACTIVATE_TIMESTAMP = "USER_ACTIVATE_TIMESTAMP";
    private static final String KEY_INSTALLED = "INSTALLED_KEY";
    private static final String VALUE_INSTALLED = "VALUE_INSTALLED";
    private static final String MISSION_TIMESTAMP = "MISSION_TIMESTAMP";
    private static final String UPDATE_TIMESTAMP = "UPDATE_TIMESTAMP";
    private static final String TOPUP = "TOPUP";
    private static final String SDK_VER_CODE = "SDK_VER_CODE";
    private static final String SDK_VER_NAME = "SDK_VER_NAME";
    private static final String ADVERTISING_ID = "DEVICE_ADV_ID";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String GEO_CITY = "GEO_CITY";
    private static final String GEO_COUNTRY = "GEO_COUNTRY";

    private SharedPreferenceManager(Context context) {
        mContext = context;
    }

    /**
     * A null context returns null even when an instance already exists, so callers must
     * null-check. Once the instance exists, any later non-null context is ignored.
     */
    public static SharedPreferenceManager getInstance(Context context) {
        if(context == null) {
            return null;
        }

        if (instance == null) {
            instance = new SharedPreferenceManager(context);
        }

        return instance;
    }

    /**
     * Retrieves previous saved {@link UserAttributes} from shared preferences.
     *
     * @return attributes contains most of {@link UserAttributes} data
     */
    public Bundle getUserAttributes() {
        NLog.d(TAG, "getUserAttributes() Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();

        Bundle attributes = new Bundle();
        // For each UserAttributes constant present in the file, copies the value into the Bundle
        // with its stored type kept. A stored type outside this chain, such as a string set, is
        // left out, and keys that are not UserAttributes names are never read.
        for (UserAttributes key: UserAttributes.values()) {
            if (prefs.contains(key.toString())) {
                if (keys.get(key.toString()).getClass().equals(String.class)) {
                    attributes.putString(key.toString(), keys.get(key.toString()).toString());
                } else if (keys.get(key.toString()).getClass().equals(Integer.class)) {
                    attributes.putInt(key.toString(), (Integer)keys.get(key.toString()));
                } else if (keys.get(key.toString()).getClass().equals(Long.class)) {
                    attributes.putLong(key.toString(), (Long)keys.get(key.toString()));
                } else if (keys.get(key.toString()).getClass().equals(Float.class)) {
                    attributes.putFloat(key.toString(), (Float)keys.get(key.toString()));
                } else if (keys.get(key.toString()).getClass().equals(Double.class)) {
                    attributes.putDouble(key.toString(), (Double)keys.get(key.toString()));
                } else if (keys.get(key.toString()).getClass().equals(Boolean.class)) {
                    attributes.putBoolean(key.toString(), (Boolean)keys.get(key.toString()));
                }
            }
        }

        // Debug output only: it reads USER_ID and PRODUCT_ID as long and falls back to -1 when
        // they are absent or were stored with another type, such as an Integer. It does not change
        // the returned Bundle.
        NLog.d(TAG, String.format("getUserAttribute: id: %s,  user_name: %s, email: %s, product_id: %s",
                attributes.getLong(UserAttributes.USER_ID.toString(), -1),
                attributes.getString(UserAttributes.USER_NAME.toString(), null),
                attributes.getString(UserAttributes.USER_EMAIL.toString(), null),
                attributes.getLong(UserAttributes.PRODUCT_ID.toString(), -1)));

        return attributes;
    }

    /**
     * Stores collected {@link UserAttributes} into shared preferences.
     *
     * @param attributes The {@link UserAttributes} to be stored
     */
    public void saveUserAttributes(Bundle attributes) {
        NLog.d(TAG, "saveUserAttributes(userAttributeBundle) Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // attributes must not be null. Only keys that match UserAttributes names are written, and
        // other Bundle entries are ignored. A key whose value is null is skipped, so its
        // previously stored value is kept.
        for (UserAttributes attribute: UserAttributes.values()) {
            if (attributes.containsKey( attribute.toString())) {
                Object value = attributes.get(attribute.toString());
                if (value != null) {
                    if (value instanceof Integer) {
                        Log.d(TAG,"saveUserAttributes Integer: " + attribute.toString() + " - " + value.toString());
                        editor.putInt(attribute.toString(), (Integer) value);
                    } else if (value instanceof Long) {
                        Log.d(TAG,"saveUserAttributes Long: " + attribute.toString() + " - " + value.toString());
                        editor.putLong(attribute.toString(), (Long) value);
                    } else if ((value instanceof Float) || (value instanceof Double)) {
                        Log.d(TAG,"saveUserAttributes Float / Double: " + attribute.toString() + " - " + value.toString());
                        editor.putFloat(attribute.toString(), ((Number) value).floatValue());
                    } else if (value instanceof Boolean) {
                        Log.d(TAG,"saveUserAttributes Boolean: " + attribute.toString() + " - " + value.toString());
                        editor.putBoolean(attribute.toString(), (Boolean) value);
                    } else {
                        // need to convert to string
                        Log.d(TAG,"saveUserAttributes strings: " + attribute.toString() + " - " + value.toString());
                        // Any other type, Strings included, is stored as its toString text and
                        // comes back from getUserAttributes as a String.
                        editor.putString(attribute.toString(), value.toString());
                    }
                }
            }
        }

        // apply writes to disk asynchronously, but a read made right after sees the new values
        // because the in-memory map is updated immediately.
        editor.apply();
    }

    /**
     * Removes all stored {@link UserAttributes} from shared preferences.
     */
    public void clearUserAttributes() {
        NLog.d(TAG, "clearUserAttributes() Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> keys = prefs.getAll();

        // Only UserAttributes keys are removed; the install marker, top-up flags, timestamps and
        // SDK and device strings survive. Afterwards hasTopup finds no USER_ID and returns true.
        for (UserAttributes key: UserAttributes.values()) {
            if (keys.containsKey(key.toString())) {
                editor.remove(key.toString());
            }
        }

        editor.apply();
    }

    /**
     * Returns whether this is the first install, marking the APP as installed
     * @return first install or not
     */
    public boolean isFirstInstall(){
        NLog.d(TAG, "isFirstInstall() Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The check also marks the install: the first call on a fresh data store writes
        // KEY_INSTALLED and returns true, and every later call returns false until the app's data
        // is cleared.
        if(!prefs.contains(KEY_INSTALLED)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_INSTALLED, VALUE_INSTALLED);
            editor.apply();
            return true;
        }
        else {
            return false;
        }
    }

    //saveMissionStart
    public void saveMissionStartTime(long aTime){
        NLog.d(TAG, "saveMissionStart(timestamp) Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(MISSION_TIMESTAMP, aTime);
        editor.apply();
    }

    //loadMissionStartTime
    public long loadMissionStartTime(){
        NLog.d(TAG, "loadMissionStart() Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns -1 when no mission start was saved, so callers must treat -1 as unset rather
        // than as a timestamp.
        return prefs.getLong(MISSION_TIMESTAMP, -1);
    }


    public void saveUpdateStartTime(long aTime){
        NLog.d(TAG, "saveUpdateStart(timestamp) Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(UPDATE_TIMESTAMP, aTime);
        editor.apply();
    }

    //loadUpdateStartTime
    public long loadUpdateStartTime(){
        NLog.d(TAG, "loadUpdateCompleteTime() Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Like loadMissionStartTime, yields -1 when saveUpdateStartTime was never called; the two
        // keys are independent.
        return prefs.getLong(UPDATE_TIMESTAMP, -1);
    }

    //check if this is the first topup
    public boolean hasTopup(){
        NLog.d(TAG, "hasTopup() Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // USER_ID must have been saved as a Long, which saveUserAttributes does for Long values;
        // an Integer stored under this key makes getLong throw ClassCastException.
        long userID = prefs.getLong(UserAttributes.USER_ID.toString(), -1);
        // With no saved user the method returns true and writes nothing, so no per-user flag is
        // created.
        if(userID == -1){
            NLog.e(TAG, "User attributes has not been saved yet");
            return true;
        }
        else if(!prefs.contains(TOPUP + "." + userID)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(TOPUP + "." + userID, true);
            editor.apply();
            return false;
        }

        return true;
    }

    public void setAddtionalAttribute(int aSdkVerCode, String aSdkVerName, String aAdvId, String aDevId, String aCity, String aCountry) {
        NLog.d(TAG, "setAddtionalAttribute() Called");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // SDK_VER_CODE is stored as an int; getSdkVerCode reads it back as an int and returns its text.
        editor.putInt(SDK_VER_CODE, aSdkVerCode);
        editor.putString(SDK_VER_NAME, aSdkVerName);
        editor.putString(ADVERTISING_ID, aAdvId);
        editor.putString(DEVICE_ID, aDevId);
        editor.putString(GEO_CITY, aCity);
        editor.putString(GEO_COUNTRY, aCountry);

        // All six values go into one editor and one apply, so they are written together.
        editor.apply();
    }

    public void setAppActivateTime(long aTimestamp) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(APP_ACTIVATE_TIMESTAMP, aTimestamp);
        editor.apply();
    }

    /**
     * The primitive result is boxed, so this never returns null; it returns -1 when the time was
     * never set.
     */
    public Long getAppActivateTime() {
        return getLong(APP_ACTIVATE_TIMESTAMP);
    }

    public void setAppDeactivateTime(long aTimestamp) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(APP_DEACTIVATE_TIMESTAMP, aTimestamp);
        editor.apply();
    }

    /**
     * Stores 0 rather than removing the key, so afterwards getAppDeactivateTime returns 0, which
     * differs from the -1 it returns when the time was never set.
     */
    public void resetAppDeactivateTime() { setAppDeactivateTime(0); }

    public Long getAppDeactivateTime() {
        return getLong(APP_DEACTIVATE_TIMESTAMP);
    }

    public void setUserActivateTime(long aTimestamp) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(USER_ACTIVATE_TIMESTAMP, aTimestamp);
        editor.apply();
    }

    /**
     * Like resetAppDeactivateTime, this writes 0L, so getUserActivateTime returns 0 after a reset
     * and -1 only when the time was never set.
     */
    public void resetUserActivateTime() {
        setUserActivateTime(0L);
    }

    public Long getUserActivateTime() {
        return getLong(USER_ACTIVATE_TIMESTAMP);
    }

    /**
     * Reads the GAME_SERVER_ID user attribute directly. It must have been stored as a Long, and an
     * absent value yields -1.
     */
    public Long getUserServerId() {
        return getLong(UserAttributes.GAME_SERVER_ID.toString());
    }

    public void setUserActivateState(boolean aState) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(USER_ACTIVATE_STATE, aState);
        editor.apply();
    }

    /**
     * An unset state reads as false, the same as an explicit setUserActivateState(false).
     */
    public Boolean getUserActivateState() {
        return getBoolean(USER_ACTIVATE_STATE);
    }

    /**
     * Returns the stored int as text, so 57 becomes "57". When no code was ever stored it returns
     * empty text, matching the empty default of the string getters.
     */
    public String getSdkVerCode() { return contains(SDK_VER_CODE) ? Integer.toString(mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(SDK_VER_CODE, -1)) : ""; }

    public String getSdkVerName() { return getString(SDK_VER_NAME); }

    public String getAdvertisingId() { return getString(ADVERTISING_ID); }

    public String getDeviceId() { return getString(DEVICE_ID); }

    public String getGeoCity() { return getString(GEO_CITY); }

    public String getGeoCountry() { return getString(GEO_COUNTRY); }

    /**
     * Returns empty text for an absent key; a key that holds a non-String value makes
     * SharedPreferences throw ClassCastException.
     */
    public String getString(String aKey) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(aKey, "");
    }

    /**
     * Returns -1.0f for an absent key, which cannot be told apart from a stored -1.0f without
     * contains.
     */
    public Float getFloat(String aKey) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getFloat(aKey, -1.0f);
    }

    public Long getLong(String aKey) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(aKey, -1);
    }

    public Boolean getBoolean(String aKey) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(aKey, false);
    }

    /**
     * Reports whether the key holds a value of any type; use it where a typed getter's default
     * could also be a real stored value.
     */
    public boolean contains(String aKey) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.contains(aKey);
    }
}
