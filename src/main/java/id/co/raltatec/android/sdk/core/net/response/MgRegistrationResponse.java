package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Answer to a registration, a credentials update or a Facebook bind: the member as stored.
 */
public class MgRegistrationResponse extends MgBaseResponse {

    /**
     * Gson leaves this null when the response has no "member" key.
     */
    @SerializedName("member")
    private SMember mMember;

    public MgRegistrationResponse() {
        super();
    }

    public SMember getMember() {
        return mMember;
    }
}
