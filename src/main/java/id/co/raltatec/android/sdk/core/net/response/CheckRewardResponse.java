/*
 * Carries one reward object from a server reply; Gson fills mReward from the JSON key reward,
 * alongside MgBaseResponse's fields.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SReward;

public class CheckRewardResponse extends MgBaseResponse{

	public CheckRewardResponse() {
		super();
	}
	
    @SerializedName("reward")
    private SReward mReward;
    
	public void setReward(SReward aReward) {
		mReward = aReward;
	}
	public SReward getReward() {
		return mReward;
	}
   
}
