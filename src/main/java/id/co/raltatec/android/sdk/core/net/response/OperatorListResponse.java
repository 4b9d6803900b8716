package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import id.co.raltatec.android.sdk.core.model.SOperator;

/**
 * The cash-out operators serving a phone number, each with its nominals.
 */
public class OperatorListResponse extends MgBaseResponse {

    /**
     * Null when "operators" is absent. CashOutDialogFragment.refreshView hides the operator part
     * for both null and empty.
     */
    @SerializedName("operators")
    private List<SOperator> mOperatorList;

    public OperatorListResponse() {
        super();
    }

    public List<SOperator> getOperatorList() {
        return mOperatorList;
    }
}
