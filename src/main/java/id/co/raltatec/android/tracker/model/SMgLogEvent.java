/*
 * Builds an event from caller-supplied maps for params and user data and a list of item maps,
 * turning each entry into an SMgLogParam, then writes it as a JSON member list without outer
 * braces under the keys t, e, v, p, u and i. Entries follow each map's own iteration order, and
 * entries whose SMgLogParam.toJson returns null are left out of the output.
 */
package id.co.raltatec.android.tracker.model;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.common.NLog;

import java.util.List;
import java.util.Map;

public final class SMgLogEvent extends SLogEvent{
    @SerializedName("params")
    SMgLogParam[] mParams;

    @SerializedName("user")
    SMgLogParam[] mUser;

    @SerializedName("items")
    SMgLogItem[] mItems;

    public SMgLogEvent(long aTimestamp, String aEvent, Double aValue, Map<String, Object> aParams, Map<String, Object> aUser, List<Map<String, Object>> aItems) {
        super(aTimestamp, aEvent, aValue);
        // The three accept steps run after super, so every array is set before toJson; null or
        // empty input leaves an array null, which toJson writes as {} or [].
        acceptParams(aParams);
        acceptUser(aUser);
        acceptItems(aItems);
    }

    private void acceptParams(Map<String, Object> aParams) {
        if (aParams == null || aParams.size() == 0) {
            mParams = null;
            return;
        }

        int i = 0;
        // The array is sized from the map and filled in entry-set order, one slot per entry.
        mParams = new SMgLogParam[aParams.size()];

        for (Map.Entry<String, Object> entry : aParams.entrySet()) {
            mParams[i++] = new SMgLogParam(entry.getKey(), entry.getValue());
        }
    }

    private void acceptUser(Map<String, Object> aUser) {
        if (aUser == null || aUser.size() == 0) {
            mUser = null;
            return;
        }

        int i = 0;
        mUser = new SMgLogParam[aUser.size()];

        for (Map.Entry<String, Object> entry : aUser.entrySet()) {
            mUser[i++] = new SMgLogParam(entry.getKey(), entry.getValue());
        }
    }

    private void acceptItems(List<Map<String, Object>> aItems) {
        if (aItems == null || aItems.size() == 0) {
            mItems = null;
            return;
        }

        int i = 0;
        SMgLogParam[] params;
        mItems = new SMgLogItem[aItems.size()];


        // One index serves both aItems and mItems, so positions match: [{a=1}, {}] gives [item,
        // null].
        for (i =0; i<aItems.size(); i++){
            if (aItems.get(i) == null || aItems.get(i).size() ==0) {
                continue;
            }

            int j = 0;
            params = new SMgLogParam[aItems.get(i).size()];
            for (Map.Entry<String, Object> entry : aItems.get(i).entrySet()) {
                params[j++] = new SMgLogParam(entry.getKey(), entry.getValue());
            }
            mItems[i] = new SMgLogItem(params);
        }
    }

    @Override
    public String toJson() {
        String str = "";

        // Unlike SLogEvent, the timestamp is written here as a bare number.
        str += "\"t\":" +getTimestamp() +",";
        str += "\"e\":\"" +getEvent() +"\",";
        if (getValue() != null) {
            str += "\"v\":" +getValue() +",";
        } else {
            str += "\"v\":0,";
        }

        String strTemp;
        if (mParams != null && mParams.length != 0) {
            str += "\"p\":{";
            for (int i = 0; i < mParams.length; i++) {
                strTemp = mParams[i].toJson();

                NLog.d("EventLogger", "SMgLogEvent p: " + strTemp);

                // SMgLogParam.toJson returns null for a missing key or value and for blank
                // strings, and those entries are dropped. A comma is added only when something
                // already follows the opening brace, so {a="", b=2} gives "p":{"b": 2}.
                if (strTemp == null || strTemp.isEmpty()) continue;

                if (!str.endsWith("{")) { str += ","; }
                str += strTemp;
            }
            // The p and u blocks end with a comma because i always follows as the last member.
            str += "},";
        } else {
            str += "\"p\":{},";
        }

        if (mUser != null && mUser.length != 0) {
            str += "\"u\":{";
            for (int i = 0; i < mUser.length; i++) {
                strTemp = mUser[i].toJson();
                if (strTemp == null || strTemp.isEmpty()) continue;

                if (!str.endsWith("{")) { str += ","; }
                str += strTemp;
            }
            str += "},";
        } else {
            str += "\"u\":{},";
        }

        if (mItems != null && mItems.length != 0) {
            str += "\"i\":[";

            // Items are joined by index, so [{a=1}, {}] becomes "i":[{"a": 1},{}].
            for (int i = 0; i < mItems.length; i++) {
                if (i != 0) {
                    str += ",";
                }
                // empty items are left unset by acceptItems
                str += mItems[i] != null ? mItems[i].toJson() : "{}";
            }
            str += "]";
        } else {
            str += "\"i\":[]";
        }

        return str;
    }
}
