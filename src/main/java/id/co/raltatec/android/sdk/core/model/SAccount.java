/*
 * Holds a signed-in account's username, token, game name, timestamp, guest and play-now flags and
 * login source. Gson maps these fields to the JSON keys in their annotations, and the class
 * travels between Android components as a Parcelable. writeToParcel flattens the fields into a
 * string array, then a long, then a boolean array. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order and array shape. getLoginSource falls back to
 * "platform" when no source was set or parsed.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SAccount implements Parcelable {
    @SerializedName("username")
    private String mUsername;

    @SerializedName("token")
    private String mToken;

    @SerializedName("game_name")
    private String mGameName;

    @SerializedName("ts")
    private long mTimestamp;

    //indicator for temporary guest account
    @SerializedName("temp")
    private boolean mTempAccount;

    //indicator play now account
    @SerializedName("play_now")
    private boolean mPlayNowAccount;

    @SerializedName("login_source")
    private String mLoginSource;

    public SAccount(String aUsername, String aToken, String aGameName,
                    long aTimestamp, boolean aTempAccount, boolean aPlayNowAccount, String loginSource) {
        mUsername = aUsername;
        mToken = aToken;
        mGameName = aGameName;
        mTimestamp = aTimestamp;
        mTempAccount = aTempAccount;
        mPlayNowAccount = aPlayNowAccount;
        mLoginSource = loginSource;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String aUsername) {
        this.mUsername = aUsername;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String aToken) {
        this.mToken = aToken;
    }

    public String getGameName() {
        return mGameName;
    }

    public void setGameName(String aGameName) {
        this.mGameName = aGameName;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long aTimestamp) {
        this.mTimestamp = aTimestamp;
    }

    public boolean isTempAccount() {
        return mTempAccount;
    }

    public void setTempAccount(boolean aTempAccount) {
        this.mTempAccount = aTempAccount;
    }

    public boolean isPlayNowAccount() {
        return mPlayNowAccount;
    }

    public void setPlayNowAccount(boolean aPlayNowAccount) {
        this.mPlayNowAccount = aPlayNowAccount;
    }

    public String getLoginSource() {
        // A null source, for example when the JSON had no "login_source" key, reads as "platform".
        // The field itself stays null, so writeToParcel still writes null for it.
        return mLoginSource == null ? "platform" : mLoginSource;
    }

    public void setLoginSource(String aLoginSource) {
        this.mLoginSource = aLoginSource;
    }

    /**
     * Reads in exactly the order writeToParcel writes: string array, then long, then boolean
     * array. The array sizes 4 and 2 must equal the written arrays, because Parcel's fixed-length
     * array reads reject a length mismatch. String indices 0 to 3 are username, token, game name
     * and login source; boolean indices 0 and 1 are the temp and play-now flags.
     */
    public SAccount(Parcel in) {
        String[] dataStr = new String[4];
        boolean[] dataBool = new boolean[2];
        in.readStringArray(dataStr);
        mTimestamp = in.readLong();
        in.readBooleanArray(dataBool);
        mUsername = dataStr[0];
        mToken = dataStr[1];
        mGameName = dataStr[2];
        mTempAccount = dataBool[0];
        mPlayNowAccount = dataBool[1];
        mLoginSource = dataStr[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these four strings fixes the indices the Parcel constructor reads, so a new
        // field has to be added on both sides together.
        dest.writeStringArray(new String[]{mUsername, mToken,
                mGameName, mLoginSource});
        dest.writeLong(mTimestamp);
        dest.writeBooleanArray(new boolean[]{mTempAccount, mPlayNowAccount});
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates the typed
     * array.
     */
    public static final Parcelable.Creator<SAccount> CREATOR = new Parcelable.Creator<SAccount>() {
        @Override
        public SAccount createFromParcel(Parcel in) {
            return new SAccount(in);
        }

        @Override
        public SAccount[] newArray(int size) {
            return new SAccount[size];
        }
    };
}
