package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the client update check: whether a newer version of the game exists and whether the
 * installed one may still be played.
 */
public class ClientUpdateResponse extends MgBaseResponse {

    /**
     * Both flags stay false when their keys are absent. A response without them therefore reads as
     * "no update".
     */
    @SerializedName("update_available")
    private boolean mUpdateAvailable;

    @SerializedName("update_required")
    private boolean mUpdateRequired;

    public ClientUpdateResponse() {
        super();
    }

    public boolean isUpdateAvailable() {
        return mUpdateAvailable;
    }

    public boolean isUpdateRequired() {
        return mUpdateRequired;
    }
}
