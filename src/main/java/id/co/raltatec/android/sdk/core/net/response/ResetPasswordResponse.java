/*
 * Gson reads the "url" string of a reset answer into mUrl, next to the inherited error and message
 * fields.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a password reset request.
 */
public class ResetPasswordResponse extends MgBaseResponse {

    @SerializedName("url")
    private String mUrl;

    public ResetPasswordResponse() {
        super();
    }

    public String getUrl() {
        return mUrl;
    }
}
