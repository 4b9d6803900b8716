/*
 * Holds the outcome of a top-up: a transaction id, an amount and an in-game value, mapped by Gson
 * from "txn_id", "amount" and "in_game_value". Both numbers are int, so JSON values beyond the int
 * range cannot be parsed into them.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

public class STopupResult {
    @SerializedName("txn_id")
    private String mTxnId;

    @SerializedName("amount")
    private int mAmount;

    @SerializedName("in_game_value")
    private int mInGameValue;

    public STopupResult(String aTxnId, int aAmount, int aInGameValue) {
        mTxnId = aTxnId;
        mAmount = aAmount;
        mInGameValue = aInGameValue;
    }

    public String getTxnId() {
        return mTxnId;
    }

    public void setTxnId(String aTxnId) {
        mTxnId = aTxnId;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int aAmount) {
        mAmount = aAmount;
    }

    public int getInGameValue() {
        return mInGameValue;
    }

    public void setInGameValue(int aInGameValue) {
        mInGameValue = aInGameValue;
    }
}
