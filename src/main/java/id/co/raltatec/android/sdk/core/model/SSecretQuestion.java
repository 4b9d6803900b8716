/*
 * Holds a password-reset question and its id. The only constructor is the private Parcel one, so
 * instances come from Gson or from CREATOR. writeToParcel and that constructor both handle the id
 * first and the question second.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A secret question for the password reset; its id is sent back as "question_id".
 */
public class SSecretQuestion implements Parcelable {
    @SerializedName("id")
    private String mId;

    @SerializedName("question")
    private String mQuestion;

    /**
     * Reads mId and then mQuestion, matching the write order in writeToParcel. Either string may
     * be null.
     */
    private SSecretQuestion(Parcel in) {
        mId = in.readString();
        mQuestion = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getQuestion() {
        return mQuestion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(mId);
        dest.writeString(mQuestion);
    }

    public static final Parcelable.Creator<SSecretQuestion> CREATOR = new Parcelable.Creator<SSecretQuestion>() {
        @Override
        public SSecretQuestion createFromParcel(Parcel in) {
            return new SSecretQuestion(in);
        }

        @Override
        public SSecretQuestion[] newArray(int size) {
            return new SSecretQuestion[size];
        }
    };
}
