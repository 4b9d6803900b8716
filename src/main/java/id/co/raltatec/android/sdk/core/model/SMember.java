/*
 * Holds a member profile: id, names, token, VIP level, registration data, email, wallet balance
 * and picture URL. Gson maps the fields to JSON keys, and the class travels between Android
 * components as a Parcelable. The guest flag and the login source carry no @SerializedName, so
 * Gson uses their field names as keys. VIP is stored as an int and exposed as a boolean.
 * writeToParcel groups the fields by type into long, string, boolean and int arrays, and the
 * Parcel constructor reads those four arrays back in the same order through CREATOR.
 */
package id.co.raltatec.android.sdk.core.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SMember implements Parcelable {
    @SerializedName("id")
    private long mId;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("fullname")
    private String mFullname;

    @SerializedName("token")
    private String mToken;

    /**
     * Stored as the int from the JSON "vip" value. The constructor and setIsVip only write 1 or 0,
     * but the JSON may supply other numbers.
     */
    @SerializedName("vip")
    private int mVip;

    @SerializedName("register_time")
    private long mRegisterTime;

    @SerializedName("is_register")
    private boolean mIsRegister;

    @SerializedName("email")
    private String mEmail;

    private boolean mIsTemporaryGuest;

    private String mLoginSource;

    @SerializedName("wallet")
    private int mWalletBalance;

    @SerializedName("picture_url")
    private String mImageUrl;

    public SMember(long aId, String aUsername, String aFullname, String aToken,
                   boolean aIsVip, long aRegisterTime, boolean aIsRegister,
                   String aEmail, boolean aIsTemporaryGuest, String loginSource,
                   int aWalletBalance, String imageUrl) {
        mId = aId;
        mUsername = aUsername;
        mFullname = aFullname;
        mToken = aToken;
        // The boolean VIP flag is converted to 1 or 0 for storage.
        mVip = aIsVip ? 1 : 0;
        mRegisterTime = aRegisterTime;
        mIsRegister = aIsRegister;
        mEmail = aEmail;
        mIsTemporaryGuest = aIsTemporaryGuest;
        mLoginSource = loginSource;
        mWalletBalance = aWalletBalance;
        mImageUrl = imageUrl;
    }

    public void setId(long aId) {
        mId = aId;
    }

    /**
     * Parses a decimal string; for example, "42" gives 42. A null, empty or non-numeric string
     * throws NumberFormatException and leaves the id unchanged.
     */
    public void setId(String aId) {
        mId = Long.valueOf(aId);
    }

    public long getId() {
        return mId;
    }

    public void setUsername(String aUsername) {
        mUsername = aUsername;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setFullname(String aFullname) {
        mFullname = aFullname;
    }

    public String getFullname() {
        return mFullname;
    }

    public void setToken(String aToken) {
        mToken = aToken;
    }

    public String getToken() {
        return mToken;
    }

    public void setIsVip(boolean aIsVip) {
        mVip = aIsVip ? 1 : 0;
    }

    public boolean getIsVip() {
        // Any non-zero level counts as VIP, so a JSON vip of 3 returns true; only 0 returns false.
        return mVip == 0 ? false : true;
    }

    public void setRegisterTime(long aRegisterTime) {
        mRegisterTime = aRegisterTime;
    }

    public long getRegisterTime() {
        return mRegisterTime;
    }

    public void setIsRegister(boolean aIsRegister) {
        mIsRegister = aIsRegister;
    }

    public boolean getIsRegister() {
        return mIsRegister;
    }

    public void setEmail(String aEmail) {
        mEmail = aEmail;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setIsTemporaryGuest(boolean aIsTemporaryGuest) {
        mIsTemporaryGuest = aIsTemporaryGuest;
    }

    public boolean isTemporaryGuest() {
        return mIsTemporaryGuest;
    }

    public void setWalletBalance(int aWalletBalance) {
        mWalletBalance = aWalletBalance;
    }

    public int getWalletBalance() {
        return mWalletBalance;
    }

    /**
     * Reads the arrays in writeToParcel's order: longs, strings, booleans, ints. The sizes 2, 6, 2
     * and 2 must equal what was written, since Parcel's fixed-length reads reject a mismatch. The
     * longs are id and register time. The strings are username, fullname, token, email, login
     * source and image URL. The booleans are the register and temporary-guest flags, and the ints
     * are VIP level and wallet balance.
     */
    public SMember(Parcel in) {
        long[] dataLong = new long[2];
        String[] dataStr = new String[6];
        boolean[] dataBool = new boolean[2];
        int[] dataInt = new int[2];
        in.readLongArray(dataLong);
        in.readStringArray(dataStr);
        in.readBooleanArray(dataBool);
        in.readIntArray(dataInt);
        mId = dataLong[0];
        mUsername = dataStr[0];
        mFullname = dataStr[1];
        mToken = dataStr[2];
        // VIP is restored as the raw int, so a level other than 0 or 1 survives the round trip.
        mVip = dataInt[0];
        mRegisterTime = dataLong[1];
        mIsRegister = dataBool[0];
        mEmail = dataStr[3];
        mIsTemporaryGuest = dataBool[1];
        mLoginSource = dataStr[4];
        mWalletBalance = dataInt[1];
        mImageUrl = dataStr[5];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The element order within each array sets the indices the Parcel constructor reads. A new
        // field has to be added at matching positions on both sides and the reader's array size
        // raised.
        dest.writeLongArray(new long[]{mId, mRegisterTime});
        dest.writeStringArray(new String[]{mUsername, mFullname,
                mToken, mEmail, mLoginSource, mImageUrl});
        dest.writeBooleanArray(new boolean[]{mIsRegister, mIsTemporaryGuest});
        dest.writeIntArray(new int[]{mVip, mWalletBalance});
    }

    public static final Parcelable.Creator<SMember> CREATOR = new Parcelable.Creator<SMember>() {
        @Override
        public SMember createFromParcel(Parcel in) {
            return new SMember(in);
        }

        @Override
        public SMember[] newArray(int size) {
            return new SMember[size];
        }
    };

    public String getLoginSource() {
        return mLoginSource;
    }

    public void setLoginSource(String loginSource) {
        mLoginSource = loginSource;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String aImageUrl) {
        this.mImageUrl = aImageUrl;
    }

    public Bitmap getImageBitmap() {
        return null;
    }

    public void setImageBitmap(Bitmap aImageBitmap) {

    }
}
