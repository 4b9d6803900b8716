package id.co.raltatec.android.tracker.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one key and value; toJson gives null whenever the pair should be left out.
 */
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

        String str = "\"" + mKey + "\": ";

        if (mValue != null) {
            if (mValue instanceof String) {
                if (!mValue.toString().trim().equals("")) {
                    // String values are wrapped in quotes without escaping; other types use
                    // toString, so 3.0 becomes 3.0.
                    str += "\"" + mValue + "\"";
                } else {
                    return null;
                }
            } else {
                str += mValue.toString();
            }
        }

        return str;
    }
}
