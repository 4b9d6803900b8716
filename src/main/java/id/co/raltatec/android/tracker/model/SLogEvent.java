/*
 * Holds one tracked event (timestamp, event name, optional numeric value and optional custom
 * parameters) and writes it as a JSON member list without enclosing braces, using the short keys
 * t, e, v and p, while the Gson names on the fields give the long form.
 */
package id.co.raltatec.android.tracker.model;

import com.google.gson.annotations.SerializedName;

public class SLogEvent {
    /**
     *  Standard parameters:
     *  't' for timestamp
     *  'e' for event
     *  'v' for value
     * */
    @SerializedName("timestamp")
    private long mTimestamp;

    @SerializedName("event")
    private String mEvent;

    @SerializedName("value")
    private Double mValue;

    // Custom parameters
    @SerializedName("params")
    SLogParam[] mParams;

    public SLogEvent(long aTimestamp, String aEvent, Double aValue) {
        mTimestamp = aTimestamp;
        mEvent = aEvent;
        mValue = aValue;

        mParams = null;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getEvent() {
        return mEvent;
    }

    public Double getValue() {
        return mValue;
    }

    public String toJson() {
        String str = "";

        // The timestamp is written inside quotes, so 42 becomes "t":"42".
        str += "\"t\":\"" +mTimestamp +"\",";
        str += "\"e\":\"" +mEvent +"\",";
        if (mValue != null) {
            str += "\"v\":" +mValue +",";
        } else {
            // A null value is written as 0, so the v key is always present.
            str += "\"v\":0,";
        }

        if (mParams != null && mParams.length != 0) {
            str += "\"p\":{";
            // Entries are comma-joined from each SLogParam's own toJson, so two params give
            // "p":{first,second}.
            for (int i = 0; i < mParams.length; i++) {
                if (i != 0) {
                    str += ",";
                }
                str += mParams[i].toJson();
            }
            str += "}";
        } else {
            // Params is optional, therefore a null value must be replaced by an empty double quotation mark
            str += "\"p\":\"\"";
        }
        return str;
    }
}
