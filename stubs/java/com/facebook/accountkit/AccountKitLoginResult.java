/*
 * Stand-in for Facebook Account Kit's AccountKitLoginResult (the Account Kit SDK needs libraries not served): the
 * result that the Account Kit screen puts in its activity result, as the log-in code reads it.
 */
package com.facebook.accountkit;

import android.os.Parcelable;

public interface AccountKitLoginResult extends Parcelable {
    AccountKitError getError();

    boolean wasCancelled();

    String getAuthorizationCode();
}
