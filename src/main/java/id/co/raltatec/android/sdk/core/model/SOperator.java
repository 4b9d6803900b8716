package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A cash-out operator serving a phone number, with the nominals it pays out.
 */
public class SOperator {
    @SerializedName("operator_code")
    private String mOperatorCode;

    @SerializedName("operator_name")
    private String mOperatorName;

    /**
     * This is null when the JSON has no "nominals" key; Gson does not supply an empty list.
     */
    @SerializedName("nominals")
    private List<SNominal> mNominals;

    public String getOperatorCode() {
        return mOperatorCode;
    }

    public String getOperatorName() {
        return mOperatorName;
    }

    public List<SNominal> getNominals() {
        return mNominals;
    }
}
