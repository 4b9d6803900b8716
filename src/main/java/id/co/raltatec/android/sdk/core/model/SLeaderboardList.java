/*
 * Wraps the "leaderboards" JSON array as a list of SLeaderboard entries for Gson. The constructor
 * and setter keep the caller's list reference rather than copying it.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SLeaderboardList {
    @SerializedName("leaderboards")
    private List<SLeaderboard> mLeaderboards;

    public SLeaderboardList(List<SLeaderboard> aLeaderboards) {
        mLeaderboards = aLeaderboards;
    }

    public List<SLeaderboard> getLeaderboards() {
        return mLeaderboards;
    }

    public void setLeaderboards(List<SLeaderboard> aLeaderboards) {
        mLeaderboards = aLeaderboards;
    }
}
