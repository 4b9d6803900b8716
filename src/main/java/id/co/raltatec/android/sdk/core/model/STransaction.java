/*
 * Describes a purchase transaction: a transaction id, an order id, a SKU, an extra parameter
 * string and a point amount. Gson maps these fields, and the class travels as a Parcelable.
 * writeToParcel writes a four-string array and then a one-int array. The Parcel constructor,
 * reached through CREATOR, reads them back in the same order. SListTransaction groups these
 * objects so they serialize as a list.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class STransaction implements Parcelable {
    @SerializedName("txn_id")
    private String mTxnId;

    /**
     * The getter and setter call this the Google order id, while the field is named mOrderId; the
     * JSON key is "google_order_id".
     */
    @SerializedName("google_order_id")
    private String mOrderId;

    @SerializedName("sku")
    private String mSku;

    @SerializedName("other_param")
    private String mOtherParam;

    @SerializedName("point_amount")
    private int mPointAmount;

    /**
     * The argument order puts the point amount before the other parameter, unlike the Parcel
     * string array, where the other parameter sits at index 3.
     */
    public STransaction(String aTxnId, String aGoogleOrderId, String aSku,
                        int aPointAmount, String aOtherParam) {
        mTxnId = aTxnId;
        mOrderId = aGoogleOrderId;
        mSku = aSku;
        mPointAmount = aPointAmount;
        mOtherParam = aOtherParam;
    }

    public String getTxnId() {
        return mTxnId;
    }

    public void setTxnId(String aTxnId) {
        mTxnId = aTxnId;
    }

    public String getGoogleOrderId() {
        return mOrderId;
    }

    public void setGoogleOrderId(String aOrderId) {
        mOrderId = aOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String aSku) {
        mSku = aSku;
    }

    public int getPointAmount() {
        return mPointAmount;
    }

    public void setPointAmount(int aPointAmount) {
        mPointAmount = aPointAmount;
    }

    public String getOtherParam() {
        return mOtherParam;
    }

    public void setOtherParam(String aOtherParam) {
        mOtherParam = aOtherParam;
    }

    /**
     * The string array size 4 and int array size 1 must equal those written, since Parcel's
     * fixed-length reads reject a mismatch. String indices 0 to 3 are txn id, order id, SKU and
     * other parameter.
     */
    public STransaction(Parcel in) {
        String[] dataStr = new String[4];
        int[] dataInt = new int[1];
        in.readStringArray(dataStr);
        in.readIntArray(dataInt);
        mTxnId = dataStr[0];
        mOrderId = dataStr[1];
        mSku = dataStr[2];
        mOtherParam = dataStr[3];
        mPointAmount = dataInt[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{mTxnId, mOrderId, mSku, mOtherParam});
        // The point amount goes in a one-element int array, so the reader must also use a
        // one-element array.
        dest.writeIntArray(new int[]{mPointAmount});
    }

    public static final Parcelable.Creator<STransaction> CREATOR = new Parcelable.Creator<STransaction>() {
        @Override
        public STransaction createFromParcel(Parcel in) {
            return new STransaction(in);
        }

        @Override
        public STransaction[] newArray(int size) {
            return new STransaction[size];
        }
    };
}
