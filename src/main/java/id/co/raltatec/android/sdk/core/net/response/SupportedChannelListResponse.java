/*
 * Gson fills mChannels from the "channels" key, and each SSupportedChannel keeps its transient
 * ready flag and index at their defaults until client code sets them.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import id.co.raltatec.android.sdk.core.model.SSupportedChannel;

/**
 * The payment channels offered for a top-up.
 */
public class SupportedChannelListResponse extends MgBaseResponse {

    @SerializedName("channels")
    private List<SSupportedChannel> mChannels;

    public SupportedChannelListResponse() {
        super();
    }

    public List<SSupportedChannel> getChannels() {
        return mChannels;
    }
}
