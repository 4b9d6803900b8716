/*
 * Turns analytics calls into entries in size-limited local log files and uploads them with a
 * per-call authorization string. The constructor reads the product id and platform from
 * MainspringConfig, derives the file name, size limit and upload endpoint, then builds the
 * JRaltatecTracker. Each log overload funnels into the five-argument log, which drops some events
 * and converts the rest to maps for the tracker. User attributes are read from
 * SharedPreferenceManager on every log and flush, so entries reflect whatever is stored at that
 * moment.
 */
package id.co.raltatec.android.analytics.mainspring;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.SharedPreferenceManager;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.Connectivity;
import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.file.JTimeBasedFileRotator;
import id.co.raltatec.android.tracker.JJsonFormat;
import id.co.raltatec.android.tracker.JRaltatecTracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Writes events to rotating local log files through JRaltatecTracker and uploads them on flush.
 * When the config cannot be read, construction fails with the config's IllegalArgumentException.
 */
public class MainspringLogChannel extends BaseChannel{

    private static final String TAG = "MainspringLogChannel";
    private JRaltatecTracker mTracker;
    private Context mContext ;
    private int mProductID;
    private String mLogFilename;
    private int mLogFileSize;
    private int mMaxSaveFile;

    private String mServiceURL = "";



    /**
     * MainspringConfig.getInstance caches only a config that built without throwing, so a failed
     * construction here lets a later channel retry reading the manifest.
     */
    public MainspringLogChannel(final Context appContext, Bundle initContext){
        super(appContext, initContext);

        mContext = appContext;
        try {
            MainspringConfig config = MainspringConfig.getInstance(appContext);
            mProductID = config.getProductId();

            // Keeps at most 5 rotated files of 10 * 1024 = 10240 bytes each; for product id 42 the
            // base file name is "mg_analytics_42".
            mMaxSaveFile = 5;
            mLogFileSize = 10 * 1024;
            mLogFilename = "mg_analytics_"+ mProductID;
            // Platform 0 selects the first endpoint and any other value selects the second; the
            // config already rejects negative platform ids.
            if(config.getPlatform()==0){
                mServiceURL = "https://analytics-a.example/v1/log/games";
            }else{
                mServiceURL = "https://analytics-b.example/v1/log/games";
            }

        } catch (IllegalArgumentException ex) {
            NLog.e(TAG, String.format("Exception raised: %s", ex.toString()));
            // Rethrown after logging, so no channel exists without a tracker and mTracker is never
            // null in the other methods.
            throw ex;
        }

        // Built last because it needs the file name, size, rotator count and endpoint set above.
        mTracker = new JRaltatecTracker(
                appContext,
                mLogFilename,
                new JJsonFormat(),
                mLogFileSize,
                new JTimeBasedFileRotator(appContext, mMaxSaveFile), mServiceURL);

    }

    @Override
    public void setUserAttribute(Context context, Bundle params) {
        super.setUserAttribute(context, params);
    }


    /**
     * Lifecycle changes become ordinary events, so they are logged and filtered like any other
     * event.
     */
    @Override
    public void activate(Context context, double value) {
        log(context, TEvent.KActivateApp.toString(),value);
    }

    @Override
    public void deactivate(Context context, double value) {
        log(context, TEvent.KDeactivateApp.toString(),value);
    }

    /**
     * Each shorter overload logs once and then delegates with 0.0 for a missing value and null for
     * missing params or items.
     */
    @Override
    public void log(Context context, String aEvent) {
        NLog.d(TAG, String.format("log - event: %s  package: %s",
                aEvent, mContext.getPackageName()));

        log(context, aEvent, 0.0, null, null);
    }

    @Override
    public void log(Context context, String aEvent, Bundle aParams) {
        NLog.d(TAG, String.format("log - event: %s  package: %s",
                aEvent, mContext.getPackageName()));

        log(context,aEvent,0.0,aParams,null);
    }

    @Override
    public void log(Context context, String aEvent, Bundle aParams, List<Bundle> aItems) {
        NLog.d(TAG, String.format("log - event: %s  package: %s",
                aEvent, mContext.getPackageName()));

        log(context,aEvent,0.0,aParams,aItems);
    }

    @Override
    public void log(Context context, String aEvent, double aValue) {
        NLog.d(TAG, String.format("log - event: %s  value: %f package: %s",
                aEvent, aValue, mContext.getPackageName()));

        log(context, aEvent, aValue, null, null);
    }

    @Override
    public void log(Context context, String aEvent, double aValue, Bundle aParams) {
        NLog.d(TAG, String.format("log - event: %s  value: %f package: %s",
                aEvent, aValue, mContext.getPackageName()));

        log(context, aEvent, aValue, aParams, null);
    }

    /**
     * The skip check compares the raw event name, while the mapped name is what gets written to
     * the tracker.
     */
    @Override
    public void log(Context context, String aEvent, double aValue, Bundle aParams, List<Bundle> aItems) {
        String msEvent = mapEventName(aEvent);

        // Purchase and player-stats events are dropped entirely by this channel, even when a value
        // is given.
        if(TEvent.KPurchase.toString().equals(aEvent) ||
                TEvent.KPlayerStats.toString().equals(aEvent)){
            NLog.d(TAG, "Ignore event for "+aEvent);
        }else {

            NLog.d(TAG, String.format("log - event: %s  value: %f package: %s",
                    msEvent, aValue, mContext.getPackageName()));

            Map<String, Object> paramsMap = mapBundleToMap(aParams);

            // The items list is always non-null; with no items the tracker receives an empty list.
            List<Map<String, Object>> itemsListMap = new ArrayList<Map<String, Object>>();
            if (aItems != null) {
                for (Bundle item : aItems) {
                    itemsListMap.add(mapBundleToMap(item));
                }
            }

            // User attributes are read fresh for each entry, so a user id stored later is not
            // attached to earlier entries.
            mTracker.log(msEvent, aValue, paramsMap, getUserParameter(), itemsListMap);
        }

    }

    /**
     * The authorization is regenerated right before sending, so its tim field carries the flush
     * time rather than construction time.
     */
    @Override
    public void flush() {
        NLog.d(TAG, "send the log");

        mTracker.setAuth(generateAuthorizationHeader());
        mTracker.forceSend(JRaltatecTracker.SESSION_RETURNING,true);
    }

    /**
     * Builds "pid=...;ver=...;...;ip=" with os fixed to "android" and ip left empty, then
     * URL-encodes the whole string in UTF-8.
     */
    public String generateAuthorizationHeader(){
        SharedPreferenceManager pref = SharedPreferenceManager.getInstance(mContext);
        String pid = Integer.toString(mProductID);
        String ver = NAppUtils.GetVersionName(mContext);
        String verid = Integer.toString(NAppUtils.GetVersionCode(mContext));
        String sdk = pref.getSdkVerName();
        String devmod = Build.MODEL;
        String devman = Build.MANUFACTURER;
        String osv = String.valueOf(NAppUtils.GetOsVersion());
        // A stored user id of -1 means no user, which is written as an empty uid rather than "-1".
        String uid = pref.getLong(UserAttributes.USER_ID.toString()) == -1 ? "" : Long.toString(pref.getLong(UserAttributes.USER_ID.toString()));
        String tim = Long.toString(NDateTimeUtils.GetCurrentDateTime());
        String advid = pref.getAdvertisingId();
        String devid = pref.getDeviceId();
        String net = Connectivity.getNetworkClass(mContext);
        String city = pref.getGeoCity();
        String ctry = pref.getGeoCountry();
        String lang =  Locale.getDefault().getLanguage();

        String encAuth = "";
        try {
            String auth = String.format(
                    "pid=%s;ver=%s;verid=%s;sdk=%s;devmod=%s;devman=%s;os=%s;osv=%s;uid=%s;tim=%s;advid=%s;devid=%s;net=%s;city=%s;ctry=%s;lang=%s;ip=%s"
                    , pid, ver, verid, sdk, devmod, devman,"android", osv,uid,tim,advid,devid,net,city,ctry,lang, "");

            // On an encoding exception only a debug message is logged and the empty string is
            // returned as the header.
            encAuth = URLEncoder.encode(auth, "UTF-8");
            NLog.d(TAG, "authorization: "+encAuth);
        }
        catch (Exception e){
            NLog.d(TAG, "Exception raised when encoding authorization");
        }

        return encAuth;

    }


    /**
     * Produces a JSON object string by hand; with no user id stored the map is empty and the
     * result is "{}".
     */
    public String generateUserParameter(){
        Map<String,Object> user = getUserParameter();

        String str = "";

        if(user==null || user.size()==0){
            str = str + "{}";
        }else{
            str = str+"{";


            int index = 0;
            // A comma goes before every entry after the first, giving for example {"uid":
            // 7,"level": 3}; HashMap order decides the key order.
            for (String key : user.keySet()) {

                String strTemp = null;

                strTemp = objectToJson(key,user.get(key));
                if(strTemp!=null) {
                    if(index!=0){
                        str = str+",";
                    }
                    str = str+strTemp;
                }
                index++;
            }


            str = str+"}";
        }
        return str;
    }

    // JSON

    private String objectToJson(String aKey,Object aObj){
        // Values are written after a colon and space; non-string values use toString, so a Float
        // 0.5 becomes 0.5.
        String str = "\""+aKey+"\": ";

        if(aObj!=null) {
            if (aObj instanceof String) {
                // A blank string is written as an empty JSON string.
                if (!aObj.toString().trim().equals("")) {
                    // JSONObject.quote adds the surrounding quotes and escapes characters such as
                    // quotes and backslashes.
                    str = str + JSONObject.quote(aObj.toString());
                } else {
                    str = str + "\"\"";
                }
            } else {
                str = str+aObj.toString();
            }
        }
        return str;
    }


    // User Parameters

    private Map<String,Object> getUserParameter(){
        // Returns an empty map unless a user id is stored, so game and GPGS attributes are never
        // sent without a uid.
        Map<String,Object> userAttributes;
        userAttributes = new HashMap<String, Object>();

        SharedPreferenceManager pref = SharedPreferenceManager.getInstance(mContext);
        // A stored uid of 7 with level -1 yields a map holding uid only, because addUserAttribute
        // skips the -1 level.
        if (pref.getLong(UserAttributes.USER_ID.toString())!=-1) {
            addUserAttribute(userAttributes, "uid",pref.getLong(UserAttributes.USER_ID.toString()));
            addUserAttribute(userAttributes, "level",pref.getLong(UserAttributes.LEVEL.toString()));
            addUserAttribute(userAttributes, "vip_server",pref.getLong(UserAttributes.GAME_VIP_SERVER.toString()));
            addUserAttribute(userAttributes, "char_id",pref.getString(UserAttributes.GAME_CHAR_ID.toString()));
            addUserAttribute(userAttributes, "server_id",pref.getLong(UserAttributes.GAME_SERVER_ID.toString()));
            addUserAttribute(userAttributes, "register_time",pref.getLong(UserAttributes.USER_REGISTER_TIME.toString()));

            //GPGS
            addUserAttribute(userAttributes, "gpgs_churn_probability",pref.getFloat(UserAttributes.GPGS_CHURN_PROBABILITY.toString()));
            addUserAttribute(userAttributes, "gpgs_high_spender_probability",pref.getFloat(UserAttributes.GPGS_HIGH_SPENDER_PROBABILITY.toString()));
            addUserAttribute(userAttributes, "gpgs_spend_percentile",pref.getFloat(UserAttributes.GPGS_SPEND_PERCENTILE.toString()));
            addUserAttribute(userAttributes, "gpgs_spend_probability",pref.getFloat(UserAttributes.GPGS_SPEND_PROBABILITY.toString()));
            addUserAttribute(userAttributes, "gpgs_total_spend_next_28_days",pref.getFloat(UserAttributes.GPGS_TOTAL_SPEND_NEXT_28_DAYS.toString()));
        }
        return userAttributes;
    }


    // Values of -1 or empty strings mean "not set" and are skipped.
    private void addUserAttribute(Map<String,Object> aMap,String aKey, Object aValue){

        // Nulls are skipped, and integer, long and float values equal to -1 or zero-length strings
        // count as unset; other types are stored as given.
        if(aValue!=null) {
            if (aValue instanceof Integer) {
                if (((int) aValue) != -1) {
                    aMap.put(aKey, aValue);
                }
            } else if (aValue instanceof Long) {
                if (((long) aValue) != -1) {
                    aMap.put(aKey, aValue);
                }
            } else if (aValue instanceof Float) {
                // The float -1 comparison is exact, so a stored -0.99 probability is still kept.
                if (((float) aValue) != -1) {
                    aMap.put(aKey, aValue);
                }
            } else if (aValue instanceof String) {
                if (((String) aValue).length() != 0) {
                    aMap.put(aKey, aValue);
                }
            } else {
                aMap.put(aKey, aValue);
            }
        }

    }





}
