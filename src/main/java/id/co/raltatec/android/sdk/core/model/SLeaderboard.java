/*
 * Read-only leaderboard entry holding an id and a title, filled by Gson from "leaderboard_id" and
 * "title" or by the constructor; it has no setters.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

public class SLeaderboard {
    @SerializedName("leaderboard_id")
    private String mLeaderboardId;

    @SerializedName("title")
    private String mTitle;

    public SLeaderboard(String aLeaderboardId, String aTitle) {
        mLeaderboardId = aLeaderboardId;
        mTitle = aTitle;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public String getTitle() {
        return mTitle;
    }
}
