/*
 * Pairs a product id with a flag telling whether invites are done, for Gson to map to "product_id"
 * and "done_invites". The id is a boxed Long, so it can be null when absent from the JSON; the
 * boolean instead defaults to false.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

public class SGameSetting {
    @SerializedName("product_id")
    private Long mProductId;

    @SerializedName("done_invites")
    private boolean mDoneInvites;

    public SGameSetting(Long aProductId, boolean aDoneInvites) {
        mProductId = aProductId;
        mDoneInvites = aDoneInvites;
    }

    public Long getProductId() {
        return mProductId;
    }

    public void setProductId(Long aProductId) {
        mProductId = aProductId;
    }

    public boolean hasDoneInvites() {
        return mDoneInvites;
    }

    public void setDoneInvites(boolean aDoneInvites) {
        mDoneInvites = aDoneInvites;
    }
}
