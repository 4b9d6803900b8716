/*
 * Carries a reward's code, id and message, filled by Gson from "reward_code", "reward_id" and
 * "reward_message". With no declared constructor it has the default one, so the fields stay null
 * until they are set or parsed.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

public class SReward {
    @SerializedName("reward_code")
    private String mRewardCode;

    @SerializedName("reward_id")
    private String mRewardId;

    @SerializedName("reward_message")
    private String mRewardMessage;

    public String getRewardId() {
        return mRewardId;
    }

    public void setRewardId(String aRewardId) {
        this.mRewardId = aRewardId;
    }

    public String getRewardCode() {
        return mRewardCode;
    }

    public void setRewardCode(String aRewardCode) {
        this.mRewardCode = aRewardCode;
    }

    public String getRewardMessage() {
        return mRewardMessage;
    }

    public void setRewardMessage(String aRewardMessage) {
        this.mRewardMessage = aRewardMessage;
    }
}
