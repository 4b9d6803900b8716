package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Answer to a log-in (token, name and password, or a social token): the member logged in.
 */
public class AuthenticationResponse extends MgBaseResponse {

    /**
     * Gson leaves this null when the response has no "member" key.
     */
    @SerializedName("member")
    private SMember mMember;

    public AuthenticationResponse() {
        super();
    }

    public SMember getMember() {
        return mMember;
    }
}
