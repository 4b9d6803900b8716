package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

/**
 * The secret questions a player can answer to reset a password.
 */
public class SecretQuestionResponse extends MgBaseResponse {

    /**
     * Declared as ArrayList, so Gson builds an ArrayList directly. It is null when "questions" is
     * absent.
     */
    @SerializedName("questions")
    private ArrayList<SSecretQuestion> mQuestions;

    public SecretQuestionResponse() {
        super();
    }

    public ArrayList<SSecretQuestion> getQuestions() {
        return mQuestions;
    }
}
