package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A payment channel: "default" is Google Play, "web" a payment page at mUrl. mReady and mIndex are
 * client state for the icon download (not in JSON).
 */
public class SSupportedChannel {
    @SerializedName("label")
    private String mLabel;

    @SerializedName("type")
    private String mType;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("icon_url")
    private String mIconUrl;

    @SerializedName("priority")
    private int mPriority;

    /**
     * Transient, so Gson neither reads nor writes it. Every parsed channel starts as not ready.
     */
    private transient boolean mReady;

    /**
     * Also transient. It stays 0 until setIndex is called.
     */
    private transient int mIndex;

    public String getLabel() {
        return mLabel;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public int getPriority() {
        return mPriority;
    }

    public boolean isReady() {
        return mReady;
    }

    public void setReady(boolean aReady) {
        mReady = aReady;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int aIndex) {
        mIndex = aIndex;
    }
}
