/*
 * Carries a phone number, a message and a toast message, mapped by Gson from "phone", "message"
 * and "toast_message". A constructor and a getter and setter for each field let callers build or
 * change an action. Any field missing from the JSON stays null.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

public class SWebviewAction {

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("toast_message")
    private String mToastMessage;

    public SWebviewAction(String aPhone, String aMessage, String aToastMessage) {
        mPhone = aPhone;
        mMessage = aMessage;
        mToastMessage = aToastMessage;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String aPhone) {
        mPhone = aPhone;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String aMessage) {
        mMessage = aMessage;
    }

    public String getToastMessage() {
        return mToastMessage;
    }

    public void setToastMessage(String aToastMessage) {
        mToastMessage = aToastMessage;
    }
}
