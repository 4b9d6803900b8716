package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a top-up initiation: the transaction id the platform opened.
 */
public class TopupInitResponse extends MgBaseResponse {

    /**
     * Kept as a string. It is null when "txn_id" is absent.
     */
    @SerializedName("txn_id")
    private String mTxnId;

    public TopupInitResponse() {
        super();
    }

    public String getTxnId() {
        return mTxnId;
    }
}
