package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import id.co.raltatec.android.sdk.core.model.SGameServer;

/**
 * Game servers for the player: the one last used, the recommended one and the others. Any of
 * them is null when its key is absent.
 */
public class ServerListResponse extends MgBaseResponse {

    @SerializedName("last_used")
    private SGameServer mLastUsed;

    @SerializedName("recommended")
    private SGameServer mRecommended;

    /**
     * Null, not empty, when "others" is absent. An empty JSON array gives an empty list.
     */
    @SerializedName("others")
    private List<SGameServer> mOthers;

    public ServerListResponse() {
        super();
    }

    public SGameServer getLastUsed() {
        return mLastUsed;
    }

    public SGameServer getRecommended() {
        return mRecommended;
    }

    public List<SGameServer> getOthers() {
        return mOthers;
    }
}
