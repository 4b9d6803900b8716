package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A cash-out nominal of an operator: its label (e.g. "10.000"), price and the SKU sent to execute
 * it.
 */
public class SNominal {
    @SerializedName("sku")
    private String mSku;

    @SerializedName("nominal")
    private String mNominal;

    /**
     * If "price" is missing, Gson leaves it at 0.
     */
    @SerializedName("price")
    private long mPrice;

    public String getSku() {
        return mSku;
    }

    public String getNominal() {
        return mNominal;
    }

    public long getPrice() {
        return mPrice;
    }
}
