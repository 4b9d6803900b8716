/*
 * Carries a reward message from a server reply; Gson fills mRewardMessage from the JSON key
 * reward_message, next to MgBaseResponse's fields.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class NotifyRewardResponse extends MgBaseResponse{

	public NotifyRewardResponse() {
		super();
	}
    @SerializedName("reward_message")
    private String mRewardMessage;
    
	public void setRewardMessage(String aRewardMessage) {
		this.mRewardMessage = aRewardMessage;
	}
	public String getRewardMessage() {
		return mRewardMessage;
	}

}
