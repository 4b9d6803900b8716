package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper for the "achievements" array; the list is null if the key is absent.
 */
public class SAchievementList {
    @SerializedName("achievements")
    private List<SAchievement> mAchievements;

    /**
     * This is returned as Gson built it and may be null.
     */
    public List<SAchievement> getAchievements() {
        return mAchievements;
    }
}
