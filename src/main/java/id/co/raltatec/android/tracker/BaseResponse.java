package id.co.raltatec.android.tracker;

import com.google.gson.annotations.SerializedName;

/**
 * The analytics server's reply; a JSON object body parses into it.
 */
public class BaseResponse {
    /**
     * The JSON keys "error" and "message" map onto these fields, not the field names.
     */
    @SerializedName("error")
    private int mError;

    @SerializedName("message")
    private String mMessage;
}
