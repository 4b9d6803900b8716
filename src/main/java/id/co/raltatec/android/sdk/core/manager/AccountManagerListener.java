/*
 * Declares five callbacks, and each one carries a TError. onSuccess also hands over the SMember.
 * onFailed and onBindFacebookFailed carry only a message. onGetSecretQuestion pairs an email with
 * its questions, and onResetSuccess reports the reset result.
 */
package id.co.raltatec.android.sdk.core.manager;

import java.util.ArrayList;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

/**
 * Outcomes of AccountManager's log-in, registration, Facebook bind and password reset flows.
 */
public interface AccountManagerListener {
    void onSuccess(TError aError, String aMessage, SMember aMember);

    void onFailed(TError aError, String aMessage);

    void onBindFacebookFailed(TError aError, String aMessage);

    void onGetSecretQuestion(TError aError, String aEmail, ArrayList<SSecretQuestion> aSecretQuestionList);

    void onResetSuccess(TError aError, String aMessage);
}
