/*
 * Logs a user in by sending a stored token to the platform and saving the member that comes back.
 * authenticateForLogin or authenticateMgTokenL picks the token, and doAuthenticate posts it.
 * OnComplete routes each HTTP response by task index to handleAuthenticateMgToken or to the
 * profile picture handler. Smartlock callbacks can start the same request with a credential
 * password instead. Every result goes to the caller's listener through a wrapper that hides the
 * loading dialog. mLoginSource, mForLogin and mMember are shared between a request and its
 * response handling.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.gameservices.MgPlayerStats;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;

import java.nio.channels.NotYetBoundException;

public class AuthenticationManager implements
                                   SmartlockManagerListener {
    private static final String KTag = "AuthenticationManager";

    /**
     * Task indexes passed to OnComplete to say which request a response belongs to.
     */
    private static final int KHttpTaskIndexAuthenticateMgToken = 0;
    private static final int KHttpTaskIndexDownloadProfilePicture = 1;
    /**
     * Token actually sent. It is the stored token, or the play-now token when no stored token
     * exists.
     */
    private String mFirstMgToken = "";
    /**
     * Login source for the current attempt. authenticateMgTokenL clears it, and
     * onCredentialRetrieved sets it to "smartlock".
     */
    private String mLoginSource;

    private SharedPreferencesManager mPrefsManager;
    private SharedSettingsManager mSharedSettingsMgr;
    private AuthenticationManagerListener mAuthListener;

    /**
     * Set only after a successful login. The picture download handler later decodes into this same
     * instance.
     */
    private SMember mMember;
    private boolean mForLogin = false;

    private Activity mActivity;

    /**
     * The caller's listener is replaced at once by a wrapper. All the code below reports through
     * mAuthListener, so the caller is reached only through that wrapper.
     */
    public AuthenticationManager(Activity aActivity, final AuthenticationManagerListener aListener) {
        mActivity = aActivity;
        mAuthListener = aListener;
        mPrefsManager = SharedPreferencesManager.getInstance(aActivity);
        mSharedSettingsMgr = SharedSettingsManager.getInstance(aActivity);

        mAuthListener = new AuthenticationManagerListener() {
            @Override
            public void onAuthenticated(TError aError, String aDescription, SMember aMember) {
                // authenticateForLogin and doAuthenticate set mForLogin, and nothing here resets it,
                // so once it is set every later result also hides the dialog.
                if (mForLogin) {
                    SdkUtils.hideLoadingDialog(mActivity);
                }

                aListener.onAuthenticated(aError, aDescription, aMember);
            }
        };
    }

    /**
     * The loading dialog shown here is hidden by the wrapped listener, as mForLogin is set here.
     * The response is routed back through OnComplete under the token task index.
     */
    private void doAuthenticate(final String aToken) {
        NLog.d(KTag, "authenticateMgTokenL - sending request");
        mForLogin = true;
        SdkUtils.showConnectingToPlatformDialog(mActivity, true);

        MgSdkOkHttp3RequestFactory.getInstance(mActivity).postMgTokenAuthenticationRequestPckg(aToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                OnComplete(KHttpTaskIndexAuthenticateMgToken, aStatusCode, aResponse);
            }
        });
    }

    /**
     * A stored source of "line" ends at once with KErrGeneral and sends no request. Any other
     * source, or none, goes on to the token flow.
     */
    public void authenticateForLogin() {
        mForLogin = true;
        String loginSource = mPrefsManager.loadLoginSource();
        ManifestData.getLineAppId(mActivity);

        if (loginSource != null && loginSource.equals("line")) {
            mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);
        } else {
            authenticateMgTokenL();
        }
    }

    /**
     * Clears mLoginSource so the login source is resolved again in the response handler. The
     * stored token comes first and the play-now token is the fallback. With neither, the result is
     * KErrAccessDenied and no request is sent.
     */
    public void authenticateMgTokenL() {
        if (mAuthListener == null) {
            NLog.d(KTag, "authenticateMgTokenL - mAuthListener is null");
            throw new NotYetBoundException();
        }

        mLoginSource = null;
        mFirstMgToken = mPrefsManager.loadMgToken();
        NLog.d(KTag, "authenticateMgTokenL - mFirstMgToken is set: " + (mFirstMgToken != null && !mFirstMgToken.isEmpty()));

        if (mFirstMgToken == null || mFirstMgToken.isEmpty()) {
            String playNowToken = mPrefsManager.loadPlayNowToken();
            NLog.d(KTag, "authenticateMgTokenL - playNowToken is set: " + (playNowToken != null && !playNowToken.isEmpty()));

            if (playNowToken != null && !playNowToken.isEmpty()) {
                mFirstMgToken = playNowToken;
            }
        }

        if (mFirstMgToken == null || mFirstMgToken.length() == 0) {
            NLog.d(KTag, "authenticateMgTokenL - mg_token is null");

            mAuthListener.onAuthenticated(TError.KErrAccessDenied, "", null);
            return;
        }

        doAuthenticate(mFirstMgToken);
    }

    public void OnComplete(int aIndex, int aStatusCode, byte[] aResponse) {
        NLog.d(KTag, "OnComplete");

        // Any non-null description from validateResponse counts as failure and is reported as
        // KErrBadDescriptor, except for the profile picture. The description text itself is dropped.
        String errorDescription = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);

        if (errorDescription != null) {
            if (aIndex != KHttpTaskIndexDownloadProfilePicture) {
                mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);
            }
            return;
        }

        switch (aIndex) {
            case KHttpTaskIndexAuthenticateMgToken:
                handleAuthenticateMgToken(aResponse);
                break;

            case KHttpTaskIndexDownloadProfilePicture:
                handleDownloadProfilePictureRequest(aResponse);
                break;

            default:
                break;
        }
    }

    /**
     * Server errors KErrAccessDenied and KErrUnknown are passed on as they are, and every other
     * non-zero code becomes KErrGeneral. A response with no member is KErrCorrupt. Only after
     * these checks is any stored data touched.
     */
    private void handleAuthenticateMgToken(byte[] aResponse) {
        NLog.d(KTag, "handleAuthenticateMgToken()");

        AuthenticationResponse taResponse = MgSdkResponseParser.ToResponse(aResponse, AuthenticationResponse.class);

        NLog.d(KTag, "taResponse="+taResponse);
        if (taResponse == null) {
            mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);
            return;
        }

        NLog.d(KTag, "taResponse.error="+taResponse.getError());
        int errorCode = taResponse.getError();

        if (errorCode != TError.KErrNone.Number()) {
            if (errorCode == TError.KErrAccessDenied.Number()) {
                mAuthListener.onAuthenticated(TError.KErrAccessDenied, "", null);
            } else if(errorCode == TError.KErrUnknown.Number()) {
                mAuthListener.onAuthenticated(TError.KErrUnknown, "", null);
            } else {
                mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);
            }
            return;
        }

        NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - error: " + taResponse.getError());
        NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - message: " + taResponse.getMessage());
        SMember member = taResponse.getMember();

        if (member == null) {
            NLog.d(KTag, "member==null");
            mAuthListener.onAuthenticated(TError.KErrCorrupt, "", null);
            return;
        } else {
            //update if we login from playnow
            if (mPrefsManager.loadIsLoginFromPlayNow()) {
                member.setIsTemporaryGuest(mPrefsManager.loadPlayNowIsTemporaryGuest());
            }

            // Example: if mLoginSource is null and the stored source is "google", the member gets
            // "google". If both are null, it gets "unknown".
            String login_source = mPrefsManager.loadLoginSource();

            // A source set earlier, such as "smartlock" from a credential callback, takes
            // precedence over the stored one. authenticateMgTokenL clears it, so it does not
            // persist into later token logins.
            if (mLoginSource == null && login_source != null) {
                mLoginSource = login_source;
            } else if (mLoginSource == null) {
                mLoginSource = "unknown";
            }

            NLog.d(KTag, "handleAuthenticateMgToken::OnComplete = login_source: " + mLoginSource);

            member.setLoginSource(mLoginSource);
            NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - member.id: " + member.getId());
            NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - member.token is set: " + (member.getToken() != null));
            //end update from playnow
            //finish user session if there was previous user play session
            RaltatecAndroidSdk.getInstance(mActivity).events().onFinishUserSession();
            mPrefsManager.clearUserData();
            mPrefsManager.saveMember(member);
            mPrefsManager.saveLastServer(null);

            //save analytics data
            RaltatecAndroidSdk.getInstance(mActivity).events().onLogin(mLoginSource);

            mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter()+1);

            // The account gets the stored login source from preferences, not the resolved
            // mLoginSource. So "smartlock" or "unknown" is never written here.
            SAccount createdAccount = new SAccount(member.getUsername(), member.getToken(),
                    ManifestData.getGameName(mActivity), NDateTimeUtils.GetCurrentDateTime(),
                    member.isTemporaryGuest(), mPrefsManager.loadIsLoginFromPlayNow(),
                    mPrefsManager.loadLoginSource());
            mSharedSettingsMgr.saveSharedAccount(createdAccount);
            NLog.d(KTag, "OnComplete - finishing");

            // The name is read after saveMember has stored the new member.
            String greeting = String.format(mActivity.getString(SdkUtils.msgWelcomeUsername), mPrefsManager.loadLastFullname());
            SdkUtils.showTopToast(mActivity, greeting);

            // Must be set before the download request, because handleDownloadProfilePictureRequest
            // reads the URL and sets the bitmap through mMember.
            mMember = member;

            // The picture is downloaded only when the server gives a URL and no file with the name
            // taken from that URL is in internal storage yet.
            if (mMember.getImageUrl() != null && mMember.getImageUrl().length() > 0)
            {
                String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
                boolean isPictureExist = SdkUtils.isFileExist(mActivity, pictureName);
                if (!isPictureExist) {
                    NLog.d(KTag, "Download profile picture for GET url - " + member.getImageUrl());
                    MgSdkOkHttp3RequestFactory.getInstance(mActivity).getImageRequestPckg(member.getImageUrl(), new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                        @Override
                        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                            OnComplete(KHttpTaskIndexDownloadProfilePicture, aStatusCode, aResponse);
                        }
                    });
                } else {
                    NLog.d(KTag, "Profile picture already exist");
                }
            } else {
                NLog.d(KTag, "Server does not provide profile picture");
            }

            // The stats check runs in the background. An event is logged only when stats are
            // returned, and login success does not wait for it.
            GooglePlayGameServicesExecutor.getInstance(mActivity)
                    .checkPlayerStats(new GooglePlayGameServicesExecutor.CheckGPGSPlayerStatsCallback() {
                        @Override
                        public void onResult(MgPlayerStats stats) {
                            if (stats != null) {
                                RaltatecAndroidSdk.getInstance(mActivity).events().onGooglePlayGamesLoggedIn(stats);
                            }
                        }
                    });

            // Success is reported before the picture download or the stats check finishes. The
            // listener's member may get its bitmap later.
            mAuthListener.onAuthenticated(TError.KErrNone, taResponse.getMessage(), member);
        }
    }

    /**
     * Reached only after validateResponse accepted the response. The image is stored under the
     * same file name that the existence check used, so a later login skips the download.
     */
    private void handleDownloadProfilePictureRequest(byte[] aResponse) {
        NLog.d(KTag, "Profile Picture downloaded: ");
        Bitmap image = BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length);

        String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
        SdkUtils.saveImageToInternal(mActivity, image, pictureName);

        mMember.setImageBitmap(image);
    }

    @Override
    public void onCredentialDeleted(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialDeleted() called");
    }

    @Override
    public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
        NLog.d(KTag, "onCredentialRetrieved() called");

        if (aRequestCode == Constants.KMgSmartlockRetrieveRequestCode) {
            if (aError == TError.KErrNone) {
                NLog.d(KTag, "Login with smartlock credentials");
                mLoginSource = "smartlock";
                doAuthenticate(aCredential.getPassword());
            } else {
                mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);
            }
        } else if (aRequestCode == Constants.KMgSmartlockStoreRequestCode) {
            if (aError == TError.KErrNone) {
                aCredential.getId();
            }
        }
    }

    @Override
    public void onCredentialStored(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialStored() called");

        mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter()+1);

        String greeting = String.format("Welcome %s", mPrefsManager.loadLastFullname());
        SdkUtils.showTopToast(mActivity, greeting);

        mAuthListener.onAuthenticated(TError.KErrNone, "", mPrefsManager.loadLastMember());
    }
}
