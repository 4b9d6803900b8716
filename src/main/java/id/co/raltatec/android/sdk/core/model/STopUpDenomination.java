package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A top-up rate: the item sold, its point value and in-game value, its store SKU and its price in
 * a currency. Passed to the top-up dialog as a Parcelable.
 */
public class STopUpDenomination implements Parcelable {
    @SerializedName("id")
    private long mId;

    @SerializedName("item")
    private String mItem;

    @SerializedName("value")
    private int mValue;

    @SerializedName("in_game_value")
    private int mInGameValue;

    @SerializedName("sku")
    private String mSku;

    @SerializedName("price")
    private double mPrice;

    @SerializedName("currency")
    private String mCurrency;

    /**
     * Reads the fields in the exact order writeToParcel writes them. A change to one must be made
     * to both, or values land in the wrong fields.
     */
    private STopUpDenomination(Parcel in) {
        mId = in.readLong();
        mItem = in.readString();
        mValue = in.readInt();
        mInGameValue = in.readInt();
        mSku = in.readString();
        mPrice = in.readDouble();
        mCurrency = in.readString();
    }

    public long getId() {
        return mId;
    }

    public String getItem() {
        return mItem;
    }

    public int getValue() {
        return mValue;
    }

    public int getInGameValue() {
        return mInGameValue;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * The price as shown to the player, e.g. "IDR 15,000" in an English locale. A missing currency
     * shows the number alone.
     */
    public String toDenominationString(Locale aLocale) {
        // The locale sets grouping and the decimal mark, with up to three fraction digits. For
        // example, 15000.0 gives "15,000" in English and "15.000" in Indonesian, and 12.5 gives
        // "12.5".
        String price = NumberFormat.getInstance(aLocale).format(mPrice);
        return mCurrency == null || mCurrency.isEmpty() ? price : mCurrency + " " + price;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeLong(mId);
        dest.writeString(mItem);
        dest.writeInt(mValue);
        dest.writeInt(mInGameValue);
        dest.writeString(mSku);
        dest.writeDouble(mPrice);
        dest.writeString(mCurrency);
    }

    /**
     * Android rebuilds the object through this public static field named CREATOR, so its name and
     * modifiers must stay as they are.
     */
    public static final Parcelable.Creator<STopUpDenomination> CREATOR = new Parcelable.Creator<STopUpDenomination>() {
        @Override
        public STopUpDenomination createFromParcel(Parcel in) {
            return new STopUpDenomination(in);
        }

        @Override
        public STopUpDenomination[] newArray(int size) {
            return new STopUpDenomination[size];
        }
    };
}
