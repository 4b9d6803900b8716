/*
 * Wraps STransaction entries under the "transactions" JSON key, so that a list of transactions
 * serializes as one object.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SListTransaction {
    @SerializedName("transactions")
    private List<STransaction> mTransactions;

    public SListTransaction(List<STransaction> aTransactions) {
        mTransactions = aTransactions;
    }

    /**
     * Builds a one-element mutable ArrayList, so a single transaction serializes as a list of size
     * one. A null argument yields a list holding null.
     */
    public SListTransaction(STransaction aTransaction) {
        List<STransaction> list = new ArrayList<>();
        list.add(aTransaction);
        this.mTransactions = list;
    }

    public List<STransaction> getTransactions() {
        return mTransactions;
    }

    public void setTransactions(List<STransaction> aTransactions) {
        mTransactions = aTransactions;
    }
}
