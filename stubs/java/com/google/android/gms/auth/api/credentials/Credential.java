/*
 * Stand-in for Google Smart Lock's Credential (play-services-auth, not served with the 8.4.0 family): a saved id and
 * password, as the smart-lock callbacks read them.
 */
package com.google.android.gms.auth.api.credentials;

public class Credential {
    private final String mId;
    private final String mPassword;

    public Credential(String aId, String aPassword) {
        mId = aId;
        mPassword = aPassword;
    }

    public String getId() {
        return mId;
    }

    public String getPassword() {
        return mPassword;
    }
}
