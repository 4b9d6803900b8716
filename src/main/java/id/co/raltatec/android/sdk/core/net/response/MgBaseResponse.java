package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every platform response. An "error" of 0 is success; "additional_error_code" refines
 * a failure (e.g. -101 password changed, -102 signature timeout).
 */
public class MgBaseResponse {

    /**
     * Gson leaves 0 when the key is absent, so a body without "error" reads as success.
     */
    @SerializedName("error")
    private int mError;

    @SerializedName("message")
    private String mMessage;

    /**
     * Also 0 when the key is absent.
     */
    @SerializedName("additional_error_code")
    private int mErrorCode;

    public MgBaseResponse() {
    }

    public int getError() {
        return mError;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
