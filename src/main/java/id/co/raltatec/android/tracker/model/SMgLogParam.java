/*
 * Holds one key with an arbitrary value and formats it as a single member "key": value, returning
 * null when the pair should be left out so callers can skip it.
 */
package id.co.raltatec.android.tracker.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public final class SMgLogParam {
    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private Object mValue;

    public SMgLogParam(String aKey, Object aValue) {
        mKey = aKey;
        mValue = aValue;
    }

    public Object getValue() {
        return mValue;
    }

    public String toJson() {
        // "key": value

        if (mKey == null || mKey.isEmpty() || mValue == null) return null;

        // JSONObject.quote escapes and quotes the key, followed by a colon and a space.
        String str = JSONObject.quote(mKey) + ": ";

        if (mValue != null) {
            if (mValue instanceof String) {
                if (!mValue.toString().trim().equals("")) {
                    // String values are quoted and escaped as JSON strings; other types use
                    // toString, so 3.0 becomes 3.0.
                    str += JSONObject.quote(mValue.toString());
                } else {
                    return null;
                }
            } else {
                // Non-string values are written by toString without quotes, so Integer 3 gives
                // "n": 3.
                str += mValue.toString();
            }
        }

        return str;
    }
}
