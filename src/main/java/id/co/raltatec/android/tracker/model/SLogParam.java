/*
 * Formats one key/value pair as a JSON member, inlining the value raw when JJsonFormat.isJSONValid
 * accepts it and quoting it otherwise.
 */
package id.co.raltatec.android.tracker.model;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.tracker.JJsonFormat;

public final class SLogParam {
    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;

    public String toJson() {
        if (mValue == null) {
            return "\"" +mKey +"\""
                    +": \"\"";
        } else {
            //Parsing for JSON String
            if (mValue.trim().equals("") || !JJsonFormat.isJSONValid(mValue)) {
                // Blank or rejected values are quoted, so value abc gives "k":"abc".
                return "\"" +mKey +"\":\""+mValue +"\"";
            } else {
                return "\"" +mKey +"\":"+mValue;
            }
        }
    }
}
