package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper for the "accounts" array shared between games; the list is kept by reference and is
 * null if the key is absent.
 */
public class SListAccount {
    @SerializedName("accounts")
    private List<SAccount> mAccounts;

    public SListAccount(List<SAccount> aAccounts) {
        mAccounts = aAccounts;
    }

    /**
     * This returns the list object itself, so editing it changes this wrapper too.
     */
    public List<SAccount> getAccounts() {
        return mAccounts;
    }
}
