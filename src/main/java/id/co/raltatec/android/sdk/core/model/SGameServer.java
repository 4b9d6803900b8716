/*
 * Describes one game server entry. Gson fills it from JSON through the @SerializedName keys, or
 * callers build it with the public constructor. As a Parcelable, writeToParcel writes seven values
 * and the private Parcel constructor reads them back in the same order. CREATOR uses that
 * constructor to rebuild a copy on the receiving side.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A game server from the server list. mId is the list row id, mServerId the game server id that
 * requests send as "server_id". Travels back from the server dialog as a Parcelable.
 */
public class SGameServer implements Parcelable {
    @SerializedName("id")
    private long mId;

    @SerializedName("server_id")
    private long mServerId;

    @SerializedName("number")
    private int mNumber;

    @SerializedName("name")
    private String mName;

    @SerializedName("under_maintenance")
    private boolean mUnderMaintenance;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("version_code")
    private int mVersionCode;

    public SGameServer(long aId, long aServerId, int aNumber, String aName,
                       boolean aUnderMaintenance, String aAddress, int aVersionCode) {
        mId = aId;
        mServerId = aServerId;
        mNumber = aNumber;
        mName = aName;
        mUnderMaintenance = aUnderMaintenance;
        mAddress = aAddress;
        mVersionCode = aVersionCode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Moving one read or write
     * out of step shifts every value that follows it, so types mismatch or fields swap.
     */
    private SGameServer(Parcel in) {
        mId = in.readLong();
        mServerId = in.readLong();
        mNumber = in.readInt();
        mName = in.readString();
        // Parcel has no boolean slot here, so the flag travels as an int. Any nonzero value reads
        // back as true.
        mUnderMaintenance = in.readInt() != 0;
        mAddress = in.readString();
        mVersionCode = in.readInt();
    }

    public long getId() {
        return mId;
    }

    public long getServerId() {
        return mServerId;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public boolean isUnderMaintenance() {
        return mUnderMaintenance;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeLong(mId);
        dest.writeLong(mServerId);
        dest.writeInt(mNumber);
        dest.writeString(mName);
        // Writes 1 or 0; the Parcel constructor turns any nonzero value back into true.
        dest.writeInt(mUnderMaintenance ? 1 : 0);
        dest.writeString(mAddress);
        dest.writeInt(mVersionCode);
    }

    /**
     * Android finds this public static field named CREATOR by reflection when it unparcels an
     * SGameServer.
     */
    public static final Parcelable.Creator<SGameServer> CREATOR = new Parcelable.Creator<SGameServer>() {
        @Override
        public SGameServer createFromParcel(Parcel in) {
            return new SGameServer(in);
        }

        @Override
        public SGameServer[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return new SGameServer[size];
        }
    };
}
