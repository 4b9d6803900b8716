package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * Achievement id and the value (e.g. the level) that unlocks it, read from JSON; there are no
 * setters.
 */
public class SAchievement {
    @SerializedName("achievement_id")
    private String mAchievementId;

    /**
     * If "value" is missing, Gson leaves it at 0.
     */
    @SerializedName("value")
    private int mValue;

    public String getAchievementId() {
        return mAchievementId;
    }

    public int getValue() {
        return mValue;
    }
}
