/*
 * Drives Facebook login and logout through the Facebook SDK, stores the resulting token with
 * JFbSharedPreferencesManager and reports the outcome to an IFbSessionObserver. Login reuses a
 * live token by refreshing it, and falls back to doLogin when there is no token or the refresh
 * fails. doLogin logs out, registers a callback on a fresh CallbackManager and starts the
 * read-permission login. The host activity must forward its results to onActivityResult. That
 * method hands them to the CallbackManager or, for request codes 999 and 998, reads an Account Kit
 * result for the static observer field.
 */
package id.co.raltatec.android.social.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.util.Arrays;

public class NFbUtils {

    /**
     * Set true after a successful login or refresh and false after Logout.
     */
    private static boolean mLoggedIn = false;
    /**
     * Observer for Account Kit results in onActivityResult; those results are dropped while it is
     * null.
     */
    private static IFbSessionObserver mObserver;
    /**
     * Replaced on every doLogin and null until the first one, so earlier activity results are not
     * forwarded.
     */
    private static CallbackManager callbackmanager;

    public static void Login(final Activity aActivity, final IFbSessionObserver aObserver) {

        NLog.d("NFbUtils","login()");
        // The SDK is initialized lazily, here and in Logout, before any token access.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(aActivity);
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Only an existing, unexpired token is refreshed; a null or expired one goes straight to a
        // full login.
        if(accessToken != null && accessToken.isExpired() ==false) {
            NLog.d("NFbUtils", "AccessToken already exist. Refreshing access token");

            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    NLog.d("NFbUtils", "Login.AccessTokenRefreshCallback.OnTokenRefreshed");
                    // Reads the current token after the refresh, then stores it before notifying
                    // the observer.
                    String accTkn = AccessToken.getCurrentAccessToken().getToken();
                    NLog.d("NFbUtils", "accessToken received");
                    JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accTkn);
                    mLoggedIn = true;
                    aObserver.onAuthenticate(TError.KErrNone, accTkn);
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    NLog.d("NFbUtils", "Login.AccessTokenRefreshCallback.OnTokenRefreshFailed");
                    NLog.d("NFbUtils", exception.getMessage());
                    NLog.d("NFbUtils", "Login.AccessTokenRefreshCallback.retryLogin");
                    // A failed refresh falls back to the interactive login instead of reporting an
                    // error.
                    doLogin(aActivity, aObserver);
                }
            });
        }
        else {
            doLogin(aActivity, aObserver);
        }
    }

    private static void doLogin(final Activity aActivity, final IFbSessionObserver aObserver) {

        NLog.d("NFbUtils", "Going to do normal facebook login.");

        //logout if there is existing token and then continue with login process.
        Logout(aActivity);

        // A new manager per attempt; onActivityResult forwards to whichever one was created last.
        callbackmanager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult) {
                NLog.d("NFbUtils", "doLogin Login.FacebookCallback.onSuccess");
                String accessToken = loginResult.getAccessToken().getToken();
                NLog.d("NFbUtils", "accessToken received");
                JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accessToken);
                aObserver.onAuthenticate(TError.KErrNone, accessToken);
                mLoggedIn = true;
            }

            // Cancel and error both report a null token, with KErrCancel or KErrGeneral
            // respectively.
            @Override
            public void onCancel() {
                NLog.d("NFbUtils", "doLogin Login.FacebookCallback.onCancel");
                aObserver.onAuthenticate(TError.KErrCancel, null);
            }

            @Override
            public void onError(FacebookException error) {
                NLog.d("NFbUtils", "doLogin Login.FacebookCallback.onError");
                NLog.d("NFbUtils", error.getMessage());
                aObserver.onAuthenticate(TError.KErrGeneral, null);
            }
        });

        // Asks for the email, user_photos and public_profile read permissions; the result arrives
        // through onActivityResult and the callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(aActivity, Arrays.asList("email", "user_photos", "public_profile"));
    }

    public static void Logout(Activity aActivity) {
        // logout from current system
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(aActivity);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Clears the SDK session and the stored token only when a current token exists; otherwise
        // nothing changes.
        if (accessToken != null) {
            NLog.d("NFbUtils","Facebook is going to be logged out.");
            LoginManager.getInstance().logOut();
            JFbSharedPreferencesManager.getInstance(aActivity).clearAccessToken();
            mLoggedIn = false;
        }
        else
        {
            NLog.d("NFbUtils","Facebook already logged out.");
        }
    }

    public static void onActivityResult(final int aRequestCode, final int aResultCode, final Intent aData) {

        NLog.d("NFbUtils","onActivityResult()");
        // Request codes 999 and 998 carry an Account Kit result in the account_kit_log_in_result
        // extra; every other code goes to the Facebook CallbackManager.
        if (aRequestCode == 999 || aRequestCode == 998)
        {
            if (mObserver == null)
                return;

            final AccountKitLoginResult loginResult = aData.getParcelableExtra("account_kit_log_in_result");

            // Checked in order: an error reports KErrGeneral, a cancel KErrCancel, a null or empty
            // authorization code KErrGeneral, and only a non-empty code reaches the observer with
            // KErrNone.
            if (loginResult.getError() != null) {
                mObserver.onAuthenticate(TError.KErrGeneral, null);
            }
            else if (loginResult.wasCancelled()) {
                mObserver.onAuthenticate(TError.KErrCancel, null);
            }
            else {
                if (loginResult.getAuthorizationCode() == null || loginResult.getAuthorizationCode().isEmpty()) {
                    NLog.d("NFbUtils","authorizationCode: null");
                    mObserver.onAuthenticate(TError.KErrGeneral, null);
                }
                else {
                    mObserver.onAuthenticate(TError.KErrNone, loginResult.getAuthorizationCode());
                }
            }
        }
        else
        {
            if (callbackmanager != null)
                callbackmanager.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }
}
