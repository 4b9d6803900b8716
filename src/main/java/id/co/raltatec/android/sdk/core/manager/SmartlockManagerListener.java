package id.co.raltatec.android.sdk.core.manager;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.TError;

/**
 * Smart Lock credential callbacks; aRequestCode 18 is a store, 19 a retrieve.
 */
public interface SmartlockManagerListener {
    void onCredentialDeleted(TError aError, Credential aCredential);

    /**
     * Only retrievals carry the request code.
     */
    void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode);

    void onCredentialStored(TError aError, Credential aCredential);
}
