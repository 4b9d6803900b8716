/*
 * A singleton facade that connects the host game's Activity to the platform's login, top-up,
 * permission, rating, Play Games, reward, invite and analytics features. getInstance builds the
 * instance once, binds it to the activity and reloads the stored token; later calls only rebind it
 * to the activity they are given. onCreate sends install data, and while that is pending, login,
 * authentication and account-switch requests are parked in the waiting fields and replayed from
 * its callback. Most screens start activities with request codes, so the host must pass results to
 * onActivityResult and permission results to onRequestPermissionsResult. The inner Events class
 * wraps one EventLogger and turns game events and stored preferences into analytics calls.
 */
package id.co.raltatec.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import id.co.raltatec.android.analytics.EventLogger;
import id.co.raltatec.android.analytics.EventLoggerFactory;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.analytics.mainspring.MainspringLogChannel;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.gameservices.MGooglePlayGameServicesExecutorListener;
import id.co.raltatec.android.gameservices.MgPlayerStats;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.NotifyRewardListener;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AppInviteListener;
import id.co.raltatec.android.sdk.core.manager.AppInviteManager;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManager;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.manager.CashOutManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManagerListener;
import id.co.raltatec.android.sdk.core.manager.RewardManager;
import id.co.raltatec.android.sdk.core.manager.RewardManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManagerListener;
import id.co.raltatec.android.sdk.core.model.SAchievement;
import id.co.raltatec.android.sdk.core.model.SAchievementList;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SLeaderboard;
import id.co.raltatec.android.sdk.core.model.SLeaderboardList;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.AboutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RatingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.listener.AuthValidationListener;
import id.co.raltatec.android.sdk.ui.listener.MgUIListener;
import id.co.raltatec.android.sdk.ui.listener.PlayerStatsCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps one process-wide instance. Its fields hold state shared between the public entry points
 * and the asynchronous callbacks of dialogs, managers and the install-data request.
 */
public class RaltatecAndroidSdk {

    ///////////////////////////////////////////////////////
	//constants
	private static final String KTag = "RaltatecAndroidSdk"; 
	
	//////////////////////////////////////////////////////
	//variables
	private static RaltatecAndroidSdk mInstance = null;
	
	//application data
	private Activity mActivity = null;
    /**
     * Created by the first successful init and kept when later init calls bind a different
     * activity. It holds the application context of that first activity.
     */
    private Events mEvents = null;

    //member data
	private String mToken = null;
	
	//ui support
	private MgUIListener mMgUIListener = null;

    /**
     * Starts true, so requests made before onCreate run at once. onCreate sets it to false until
     * install data succeeds; after an error it stays false, so a parked request keeps waiting
     * through retries.
     */
    private boolean isInitFinished = true;
    /**
     * A single slot: a second request parked before init completes overwrites the first. Only the
     * authentication, login, automatic-login and switch-account codes are replayed.
     */
    private int mWaitingRequestCode = Constants.KMgNoneRequestCode;
    /**
     * Set only when authenticate is parked, and handed back to authenticate when the install-data
     * callback replays it.
     */
    private AuthenticationManagerListener authenticateListener = null;
    /**
     * Shared by login, automaticLogin and switchAccount when they park, so the replayed call gets
     * the same flags and full-screen choice.
     */
    private int mWaitingLoginFlags = 0;
    private boolean mWaitingIsFullScreen = false;

	/**
	 * Passed to the Play Games executor by loginGPGS, openGPGSAchievements and both
	 * openGPGSLeaderboards overloads. Unlock and score calls get the executor without it.
	 */
	private MGooglePlayGameServicesExecutorListener gpgsListener = new MGooglePlayGameServicesExecutorListener() {
        // Only a sign-in that reports request code 9002 opens the achievements screen; other
        // request codes do nothing here.
        @Override
        public void onSignedIn(TError aError, int aRequestCode, String aMessage) {
            //achievements were requested before sign in
            if (aRequestCode == 9002) {
                openGPGSAchievements();
            }
        }

        // Sign-out needs no follow-up here.
        @Override
        public void onSignedOut(TError aError) {}
    };

    //permission request state
    private boolean hasAskedBefore = false;



    // Core functions

    //////////////////////////////////////////////////////
    //private methods
	private RaltatecAndroidSdk() {}

    /**
     * Precondition: a non-null activity. The NullPointerException thrown otherwise is caught by
     * getInstance, which then drops the instance. The token is reloaded from preferences on every
     * call, so a token saved after the last call is picked up by the next getInstance.
     */
    private void init(Activity aActivity) {
        //checks
        if (aActivity == null) {
            throw new NullPointerException("Activity is not ready.");
        }

        //member data
        mActivity = aActivity;

        //events
        if (mEvents == null) {
            // Only the first init builds Events, so the analytics logger and its cached item lists
            // survive later rebinding to other activities.
            mEvents = new Events(aActivity);
        }

        //account data
        mToken = SharedPreferencesManager
                .getInstance(mActivity)
                .loadMgToken();
    }

    /**
     * Returns the same Events object on every call; it is non-null once init has succeeded.
     */
    public Events events() {
        return mEvents;
    }

    /**
     * Returns the activity passed to the most recent successful getInstance, which is also the
     * activity every dialog and intent in this class is built on.
     */
    public Activity getContext() {
        return mActivity;
    }

    /**
     * Static access for code without an activity. It returns null before the first getInstance, or
     * after a failed init has dropped the instance.
     */
    public static Events getEvents() {
        return null == mInstance ? null : mInstance.mEvents;
    }

    ///////////////////////////////////////////////////////
    // singleton
    public static RaltatecAndroidSdk getInstance(Activity aActivity) {
        //checks
        if (null == aActivity) {
            // A null activity returns null without creating, rebinding or clearing the existing
            // instance.
            return null;
        }

        //create instance
        if (mInstance == null) {
            // First-time path: the global SDK setup below runs only here, once per instance
            // lifetime.
            mInstance = new RaltatecAndroidSdk();

            //initialization
            boolean isDebuggable = (0 != (aActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            // Facebook debug output follows the app's debuggable flag: a non-zero result of flags
            // & FLAG_DEBUGGABLE turns it on.
            FacebookSdk.setIsDebugEnabled(isDebuggable);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

            // loading log toggle
            boolean toggle = SharedPreferencesManager
                    .getInstance(aActivity)
                    .loadLogToggle();
            // The stored log toggle is read only at first creation; a change to it takes effect
            // when the instance is next rebuilt.
            if (toggle) {
                NLog.turnLogOn();
            } else {
                NLog.turnLogOff();
            }

            // instance variable
            try {
                NLog.e(KTag, "success to initialize RaltaTec SDK.");

                //application data
                mInstance.init(aActivity);

                //auto GPGs login
                if (ManifestData.mgLoginGpgsAtBeginning(aActivity)) {
                    NLog.d(KTag, "login GPGs");
	                // Must run after init, because loginGPGS gets the executor with mActivity,
	                // which init has just set.
	                mInstance.loginGPGS();
                }
            }
            catch (Exception e) {
                NLog.e(KTag, "Failed to initialize RaltaTec SDK.", e);
                // Only a failed init drops the instance: a failed Play Games sign-in keeps it.
                if (mInstance.mEvents == null) {
                    mInstance = null;
                }
            }

            //app invites
            AppInviteManager.getInstance(aActivity).doHandleAppInviteIncomingLinks();

            //event logger
            getEvents().onPushNotificationOpen(aActivity, aActivity.getIntent());
        }
        else {

            //application data
            try {
                // Later calls rebind the singleton to the given activity, so every dialog and
                // intent afterwards uses that activity. Events and its logger stay as they were.
                mInstance.init(aActivity);
            }
            catch (Exception e) {
                // Dropping the instance makes the next getInstance repeat the full first-time
                // setup.
                mInstance = null;
            }
        }

        //return value
        return mInstance;
    }

    /////////////////////////////////////////////////////////
    //management

    public void onCreate(final Activity aActivity) {
        // Shows the connecting dialog, marks init unfinished and sends install data. On error the
        // callback shows a status dialog whose OK runs onCreate again, so the request repeats
        // until it succeeds while isInitFinished stays false. On success it hides the dialog and
        // replays whichever request was parked meanwhile.
        NLog.d(KTag, "onCreate() Called");

        // SDK initialization
        //show loading
        SdkUtils.showConnectingToPlatformDialog(aActivity, false);

        //request
        isInitFinished = false;
        // The callback captures aActivity for its dialogs, while the error text is read through
        // mActivity.
        InitializationManager
                .getInstance(aActivity)
                .doSendInstallData(new InitializationManagerListener() {
                    @Override
                    public void onInitComplete(TError aError, String aMessage) {
                        NLog.d(KTag, "onInitComplete - called");

                        // checks
                        if( aError != TError.KErrNone ) {
                            // The loading dialog is left as it is on this path; the status dialog
                            // reports the problem and offers a retry.
                            StatusDialogFragment statusFrag = StatusDialogFragment.newInstance(
                                    aActivity,
                                    mActivity.getString(SdkUtils.lblConnectionProblem),
                                    false);
                            statusFrag.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                                @Override
                                public void onOK() {
                                    // Each OK tap starts a fresh onCreate, which shows the
                                    // connecting dialog again and resends install data.
                                    onCreate(aActivity);
                                }
                            });
                            statusFrag.showDialog(aActivity.getFragmentManager());
                            return;
                        }

                        //hide loading
                        SdkUtils.hideLoadingDialog(aActivity);
                        // Set before the replay below so that the replayed login or authenticate
                        // takes the immediate branch instead of parking itself again.
                        isInitFinished = true;

                        //run the request that waited for initialization
                        if (mWaitingRequestCode == Constants.KMgAuthenticationRequestCode) {
                            // The slot is cleared before each replay, so a later successful
                            // onCreate does not run the same request a second time.
                            mWaitingRequestCode = Constants.KMgNoneRequestCode;
                            authenticate(authenticateListener);
                        }
                        else if (mWaitingRequestCode == Constants.KMgLoginRequestCode) {
                            mWaitingRequestCode = Constants.KMgNoneRequestCode;
                            // Replays with the login request code; a parked fullScreenLogin keeps
                            // its full-screen setting through mWaitingIsFullScreen.
                            login(Constants.KMgLoginRequestCode, mWaitingLoginFlags, mWaitingIsFullScreen);
                        }
                        else if (mWaitingRequestCode == Constants.KMgAutomaticLoginRequestCode) {
                            mWaitingRequestCode = Constants.KMgNoneRequestCode;
                            // mMgUIListener was stored by automaticLogin when it parked, so the
                            // same listener is passed back.
                            automaticLogin(mWaitingLoginFlags, mWaitingIsFullScreen, mMgUIListener);
                        }
                        else if (mWaitingRequestCode == Constants.KMgSwitchAccountRequestCode) {
                            mWaitingRequestCode = Constants.KMgNoneRequestCode;
                            // The replay shows the switch-account confirmation dialog now that
                            // init has finished.
                            switchAccount(mWaitingLoginFlags, mWaitingIsFullScreen);
                        }
                    }
                });
    }

    /**
     * A lifecycle hook kept as an empty no-op.
     */
    public void onStart(Activity aActivity) {
    }

    public void checkPermissions(final Activity aActivity) {
        // Passes a null list, so on API 23 and above the system is asked with an empty permission
        // array and the storage request code.
        checkPermissions(aActivity, null, Constants.KMgStoragePermissionsRequestCode);
    }

    public void checkPermissions(final Activity aActivity,
                                 final List<String> aPermissions, final int aRequestCode) {
        // Below Android 6.0 nothing is requested, because runtime permissions start at API 23.
        // Results come back through the host's onRequestPermissionsResult with aRequestCode.
        NLog.d(KTag, "checkPermissions() Called");
        //Android 6.0 (API 23)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The caller's list is copied, so this method never changes it.
            ArrayList<String> permissionsList = new ArrayList<>();

            //add default permissions
            if (aPermissions != null) {
                permissionsList.addAll(aPermissions);
            }

            //Convert to string array for request permissions
            String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);

            //check permissions
            ActivityCompat.requestPermissions(aActivity, permissions, aRequestCode);
        }

    }

    /**
     * Returns true only when it shows the explanation dialog: the storage permission is missing,
     * the stored open count is zero and the prompt has not been shown before. For example, a first
     * call without the permission shows the dialog and returns true; the next call returns false
     * because of the saved flag.
     */
    public boolean askingForStoragePermissions(final Activity aActivity) {
        //checks
        boolean result = true;

        if (SdkUtils.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //access granted
            result = false;
        }
        else if (SharedPreferencesManager.getInstance(aActivity).loadOpenCountApps() != 0) {
            result = false;
        }
        else if (SharedPreferencesManager.getInstance(aActivity).isAlreadyAskingForPermissions()) {
            result = false;
        }
        else {
            //asking for storage permissions
            NLog.d(KTag, "Asking for storage permissions");
            StatusDialogFragment statusFrag = StatusDialogFragment.newInstance(
                    aActivity,
                    mActivity.getString(SdkUtils.msgAskingStoragePermissions),
                    false);
            statusFrag.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                @Override
                public void onOK() {
                    //default write and read permissions
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    //check permissions
                    checkPermissions(aActivity, permissions, Constants.KMgStoragePermissionsRequestCode);
                }
            });
            // The already-asked flag below is saved as soon as the dialog is shown, not when the
            // user taps OK.
            statusFrag.showDialog(aActivity.getFragmentManager());

            //to prevent asking again
            SharedPreferencesManager.getInstance(aActivity).saveAlreadyAskingForPermissions(true);
        }

        return result;
    }

    /**
     * Unlike the storage prompt, nothing is saved, so the dialog appears on every call while
     * storage or phone-state permission is missing. Returns true when the dialog was shown and
     * false when both are granted.
     */
    public boolean askingForLinePermissions(final Activity aActivity) {
        //checks
        boolean result = false;

        if (!SdkUtils.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !SdkUtils.isPermissionGranted(aActivity, Manifest.permission.READ_PHONE_STATE)) {
            //asking for line permissions
            NLog.d(KTag, "Asking for storage & phone permissions");
            StatusDialogFragment statusFrag = StatusDialogFragment.newInstance(
                    aActivity,
                    mActivity.getString(SdkUtils.msgAskingPhonePermissions),
                    false);
            statusFrag.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                @Override
                public void onOK() {
                    //default write and read permissions
                    ArrayList<String> permissions = new ArrayList<>();
                    // The list is rebuilt when OK is tapped, so a permission granted while the
                    // dialog was open is not requested again.
                    if (!SdkUtils.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (!SdkUtils.isPermissionGranted(aActivity, Manifest.permission.READ_PHONE_STATE)) {
                        permissions.add(Manifest.permission.READ_PHONE_STATE);
                    }

                    //check permissions
                    checkPermissions(aActivity, permissions, Constants.KMgLinePermissionsRequestCode);
                }
            });
            statusFrag.showDialog(aActivity.getFragmentManager());

            result = true;
        }

        return result;
    }

    /**
     * The host forwards its permission results here. Returns true when every result is granted for
     * the storage or line codes, or for the custom code when nothing was denied or aIsAMust is
     * false. Any other request code returns false.
     */
    public boolean onRequestPermissionsResult(int aRequestCode,
                                           String permissions[], int[] aGrantResults,
                                           final Activity aActivity,
                                           boolean aIsAMust,
                                           String aMessage
                                           ) {
        NLog.d(KTag, "onRequestPermissionsResult()");
        // An interrupted request gives no results: nothing has been granted.
        if (aGrantResults.length == 0) {
            return false;
        }
        // Storage and line requests share one rule: a single denial fails the whole request.
        if (aRequestCode == Constants.KMgStoragePermissionsRequestCode
                || aRequestCode == Constants.KMgLinePermissionsRequestCode) {
            NLog.d(KTag, "KMgStoragePermissionsRequestCode()");

            //if one of permissions hasn't been granted, offer to open the app details
            for (int i = 0; i < aGrantResults.length; i++) {
                // Stops at the first denial. For example, results {GRANTED, DENIED} with aIsAMust
                // true show the app-details dialog and return false; with aIsAMust false they
                // return false with no dialog.
                if (aGrantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (aIsAMust) {
                        // The confirmation dialog is built on mActivity, not on the aActivity
                        // argument.
                        ConfirmDialogFragment confirmFrag = ConfirmDialogFragment.newInstance(
                                mActivity,
                                aMessage);
                        confirmFrag.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                            @Override
                            public void onOK() {
                                // The app-details screen is opened with the same request code as
                                // the permission request.
                                SdkUtils.openApplicationDetails(mActivity, aRequestCode);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        confirmFrag.showDialog(mActivity.getFragmentManager());
                    }
                    return false;
                }
            }//end of for
            return true;
        } else if (aRequestCode == Constants.KMgCustomPermissionsRequestCode) {
            NLog.d(KTag, "KMgCustomPermissionsRequestCode()");
            // Collects denied names by index, which relies on permissions and aGrantResults having
            // the same order and length.
            ArrayList<String> permissionList = new ArrayList<>();
            for (int i = 0; i < aGrantResults.length; i++) {
                if (aGrantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionList.add(permissions[i]);
                }
            }
            if (permissionList.size() > 0) {
                // A mandatory denial calls askPermission with the full original array;
                // askPermission skips those already granted, chooses system dialog, rationale or
                // app details, and this method returns false.
                if (aIsAMust) {
                    askPermission(aActivity, permissions, aMessage);
                    return false;
                }
            }
            return true;
        }
        // Request codes not handled by this class are reported as not granted.
        return false;
    }

    /**
     * The no-argument form uses 11 as the login flags, the same default that fullScreenLogin,
     * automaticLogin and switchAccount use.
     */
    public void login() {
        login(11);
    }

    public void login(int aLoginFlags) {
        // A non-full-screen login with the caller's flags and the plain login request code.
        login(Constants.KMgLoginRequestCode, aLoginFlags, false);
    }

    public void fullScreenLogin() {
        fullScreenLogin(null);
    }

    /**
     * With no flags given, 11 is used, as in login().
     */
    public void fullScreenLogin(MgUIListener aMgUIListener) {
        fullScreenLogin(11, aMgUIListener);
    }

    public void fullScreenLogin(int aLoginFlags) {
        fullScreenLogin(aLoginFlags, null);

    }

    /**
     * The listener is stored before login starts so notifyUIReady can reach it. This replaces any
     * earlier listener, and null clears it.
     */
    public void fullScreenLogin(int aLoginFlags, MgUIListener aMgUIListener) {
        //login might already been called
        mMgUIListener = aMgUIListener;

        //do action
        login(Constants.KMgLoginRequestCode, aLoginFlags, true);
    }

    /**
     * Parks the request when init is unfinished, otherwise starts the welcome activity. The extra
     * carries the automatic-login code while startActivityForResult uses the login code, so the
     * host receives the result under KMgLoginRequestCode.
     */
    public void automaticLogin(int aLoginFlags, boolean isFullScreen, MgUIListener listener) {
        NLog.d(KTag, "automaticLogin() Called. isFullScreen:" + isFullScreen);
        mMgUIListener = listener;
        if (!isInitFinished) {
            mWaitingLoginFlags = aLoginFlags;
            mWaitingRequestCode = Constants.KMgAutomaticLoginRequestCode;
            mWaitingIsFullScreen = isFullScreen;
        } else {
            Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
            i.putExtra("id.co.raltatec.android.sdk.login.enabledflags", aLoginFlags);
            i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgAutomaticLoginRequestCode);
            i.putExtra("id.co.raltatec.android.sdk.login.fullscreen", isFullScreen);
            mActivity.startActivityForResult(i, Constants.KMgLoginRequestCode);
        }
    }

	public void automaticLogin(boolean isFullcreen, MgUIListener listener) {
		// A wrapper that supplies 11 as the login flags.
		automaticLogin(11, isFullcreen, listener);
	}

    /**
     * Forwards to the listener stored by the last fullScreenLogin or automaticLogin, and does
     * nothing when none is set.
     */
    public void notifyUIReady(Constants.UIType uiType) {
        if (mMgUIListener != null) {
            mMgUIListener.onReady(uiType);
        }
    }

    /**
     * log in to platform
     *
     * @param aLoginReqCode
     * @param aLoginFlags
     */
    private void login(int aLoginReqCode, int aLoginFlags, boolean isFullScreen) {
        // The same code goes into the intent extra and into startActivityForResult, so a
        // switch-account login returns under its own code rather than the login code.
        NLog.d(KTag, "login() Called. isFullScreen:" + isFullScreen);
        if (!isInitFinished) {
            mWaitingLoginFlags = aLoginFlags;
            mWaitingRequestCode = aLoginReqCode;
            mWaitingIsFullScreen = isFullScreen;
        } else {
            Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
            i.putExtra("id.co.raltatec.android.sdk.login.enabledflags", aLoginFlags);
            i.putExtra("id.co.raltatec.android.sdk.requestCode", aLoginReqCode);
            i.putExtra("id.co.raltatec.android.sdk.login.fullscreen", isFullScreen);
            mActivity.startActivityForResult(i, aLoginReqCode);
        }
    }

    /**
     * When parked, only the listener is kept; onCreate's callback passes it back here. When ready,
     * each call creates its own AuthenticationManager.
     */
    public void authenticate(AuthenticationManagerListener aListener) {
        //initialization
        if (!isInitFinished) {
            mWaitingRequestCode = Constants.KMgAuthenticationRequestCode;
            authenticateListener = aListener;
        } else {
            //create instance
            AuthenticationManager am = new AuthenticationManager(
                    mActivity,
                    aListener);

            //do authenticate
            am.authenticateForLogin();
        }
    }


    public UpdateManager checkForUpdate(UpdateManagerListener aListener) {
        // The check starts before the manager is returned, so the caller gets an object whose
        // request is already running.
        NLog.d(KTag, "checkForUpdate() Called");

        //do action
        UpdateManager um = new UpdateManager(
                mActivity,
                aListener);
        um.checkForUpdateL();

        //return
        return um;
    }

    public static SMember IntentToMember(Intent aData) {
        // A null intent gives null. Missing extras fall back to defaults: id -1, register time 0,
        // balance 0, false for the flags and null for the strings.
        return aData != null ? new SMember(aData.getLongExtra("id.co.raltatec.android.sdk.member.id",  -1),
                                aData.getStringExtra("id.co.raltatec.android.sdk.member.username"),
                                aData.getStringExtra("id.co.raltatec.android.sdk.member.fullname"),
                                aData.getStringExtra("id.co.raltatec.android.sdk.member.mg_token"), 
                                aData.getBooleanExtra("id.co.raltatec.android.sdk.member.vip", false),
                                aData.getLongExtra("id.co.raltatec.android.sdk.member.register_time", 0),
                                aData.getBooleanExtra("id.co.raltatec.android.sdk.member.is_register", false), 
                                aData.getStringExtra("id.co.raltatec.android.sdk.member.email"),
                                aData.getBooleanExtra("id.co.raltatec.android.sdk.member.temporary_guest", false),
                                aData.getStringExtra("id.co.raltatec.android.sdk.member.login_source"),
                                aData.getIntExtra("id.co.raltatec.android.sdk.wallet.balance", 0),
                                aData.getStringExtra("id.co.raltatec.android.sdk.member.image_url")
                                ) : null;
    }

    public static SGameServer IntentToServer(Intent aData) {
        // Reads the server chosen in the selection screen started by displayServerList; a null
        // intent gives null.
        NLog.d(KTag, "IntentToServer() Called");

        //variables
        return aData != null ? (SGameServer) aData.getParcelableExtra("id.co.raltatec.android.sdk.server.selected") : null;
    }

    /////////////////////////////////////////////////////
    // platform related functions

    public void displayServerList() {
        // The result comes back under KMgServerSelectionRequestCode and is meant to be read with
        // IntentToServer.
        NLog.d(KTag, "displayServerList() Called");
        Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgServerSelectionRequestCode);
        mActivity.startActivityForResult(i, Constants.KMgServerSelectionRequestCode);
    }

    public void displayUserProfile() {
        // This and the next two screens use startActivity, so no result comes back to the host;
        // only the request-code extra picks the screen.
        NLog.d(KTag, "displayUserProfile() Called");
        Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgUserProfileWebViewRequestCode);
        mActivity.startActivity(i);
    }

    public void displayContactSupport() {
        NLog.d(KTag, "displayContactSupport() Called");
        Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgSupportWebViewRequestCode);
        mActivity.startActivity(i);
    }
    
    public void displayTopupHistory() {
        NLog.d(KTag, "displayTopupHistory() Called");
        Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgTopupHistoryWebViewRequestCode);
        mActivity.startActivity(i);
    }

    public void silentLogout() {
        // Logs out with no confirmation: it clears stored user data, has AccountManager log out,
        // then clears the analytics user attributes. The mToken field keeps its value until init
        // reloads it from the cleared preferences.
        NLog.d(KTag, "silentLogout() Called");

        //clear user data
        SharedPreferencesManager pref = SharedPreferencesManager.getInstance(mActivity);
        pref.clearUserData();

        //clear shared preferences data
        AccountManager.getInstance(mActivity, null).doLogout(mActivity);

        //event logger
        events().onLogout();
    }

    public SGameServer getLastServerInfo() {
        // Reads the last server stored by setServerInfo or by the server selection screen.
        NLog.d(KTag, "getLastServerInfo() Called");

        return SharedPreferencesManager.getInstance(mActivity).loadLastServer();
    }

    public void setServerInfo(long aServerId,
                              String aCharId,
                              String aCharName,
                              long aLevel,
                              long aVipServer) {
        // Stores the server and character, reports them to the platform when a token is loaded,
        // then logs game start. The order matters: onGameStart rebuilds user attributes from
        // preferences, so they must already hold the new server id, character and level.
        NLog.d(KTag, "setServerInfo() Called; serverId=" + aServerId);

        //checks
        SharedPreferencesManager mPref = SharedPreferencesManager.getInstance(mActivity);

        //save to shared preferences
        SGameServer gs = new SGameServer(-2L, aServerId, -1, "", false, "localhost", -1 );
        // The stored server object carries only aServerId from the caller; its other fields are
        // the fixed values built above.
        mPref.saveLastServer(gs);
        mPref.saveLastChar(aCharId, aCharName, aLevel, aVipServer);

        //send information to server
        if (mToken != null) {
            // Uses mToken as loaded by the last init. With no token the selection is only saved
            // locally and logged.
            MgSdkOkHttp3RequestFactory.getInstance(mActivity)
                    .postServerSelectionRequestPckg(
                            aServerId,
                            aCharId,
                            aCharName,
                            aLevel,
                            mToken,
                            new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                                // The response status and body are not used.
                                @Override
                                public void OnOkComplete(int aStatusCode, byte[] aResponse) {

                                }
                            }
                    );
        }

        //event logger
        events().onGameStart();
    }

    public void logout(final ILogoutListener listener) {
        // Asks for confirmation first. OK runs silentLogout and reports true, Cancel reports
        // false; a null listener simply skips the report.
        NLog.d(KTag, "logout() Called");
        String message = mActivity.getString(SdkUtils.msgLogoutConfirm);
        ConfirmDialogFragment confirmFrag = ConfirmDialogFragment.newInstance(mActivity, message);
        confirmFrag.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
            @Override
            public void onOK() {
                silentLogout();
                if (listener != null) {
                    listener.onLogoutResult(true);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onLogoutResult(false);
                }
            }
        });
        confirmFrag.showDialog(mActivity.getFragmentManager());
    }

    /**
     * Receives the result of the logout confirmation dialog.
     */
    public interface ILogoutListener {
        public void onLogoutResult(boolean isSuccess);
    }

	public void switchAccount() {
		// The default form uses flags 11 in a non-full-screen login.
		switchAccount(11, false);
	}
	
    public void switchAccount(final int aLoginFlags, final boolean isFullScreen) {
        // Parks the request until init finishes; otherwise it confirms with the user. OK logs out
        // silently, then logs in with the switch-account request code, so the host gets that
        // result under KMgSwitchAccountRequestCode; Cancel does nothing.
        NLog.d(KTag, "switchAccount() Called");

        if (!isInitFinished) {
            mWaitingLoginFlags = aLoginFlags;
            mWaitingRequestCode = Constants.KMgSwitchAccountRequestCode;
            mWaitingIsFullScreen = isFullScreen;
        } else{
            String message = mActivity.getString(SdkUtils.mgReloginConfirm);
            ConfirmDialogFragment confirmFrag = ConfirmDialogFragment.newInstance(mActivity, message);
            confirmFrag.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                @Override
                public void onOK() {
                    //silent log out
                    silentLogout();

                    //relogin
                    login(Constants.KMgSwitchAccountRequestCode, aLoginFlags, isFullScreen );
                }

                @Override
                public void onCancel() {
                }
            });
            confirmFrag.showDialog(mActivity.getFragmentManager());
        }
    }

    /**
     * All purchase overloads funnel into openTopupView, with null or 0 meaning an omitted value.
     * For example, purchase(10) becomes openTopupView(10, null, 0, null, null).
     */
    public void purchase(int aPlayerLevel) {
        purchase(aPlayerLevel, null);
    }

    public void purchase(int aPlayerLevel, String aOtherParam) {
        purchase(aPlayerLevel, null, 0, aOtherParam);
    }
    
    public void purchase(int aPlayerLevel, String aOtherParam, String aDescription) {
        purchase(aPlayerLevel, null, 0, aOtherParam, aDescription);
    }

    public void purchase(int aPlayerLevel, String aSku, int aPointAmount) {
        purchase(aPlayerLevel, aSku, aPointAmount, null);
    }

    public void purchase(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam) {
    	purchase(aPlayerLevel, aSku, aPointAmount, aOtherParam, null);
    }
    
    public void purchase(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam, String aDescription) {
        //open topup view
    	openTopupView(aPlayerLevel, aSku, aPointAmount, aOtherParam, aDescription);
    }

    /**
     * Builds a payment-channel bit mask from manifest settings and Play Services availability,
     * adds only the arguments that were given, and starts the top-up activity for a result.
     */
    private void openTopupView(int aPlayerLevel,
                               String aSku,
                               int aPointAmount,
                               String aOtherParam,
                               String aDescription) {
        // Only here is a non-positive aPointAmount or player level kept out of the intent; null
        // strings and an empty description are kept out as well.
        NLog.d(KTag, "openTopupView() Called; aPlayerLevel=" + aPlayerLevel + ", SKU=" + aSku + ", amount=" + aPointAmount + ", otherParam=" + aOtherParam + ", desc=" + aDescription);

        //get topup level threshold
        int levelToOpen = ManifestData.getTopupChannelLevel(mActivity);
        // The non-short-circuit & always runs the Play Services check, even when the manifest flag
        // is false. Google Wallet counts only when both are true.
        boolean enableGoogleWallet = ManifestData.getEnableGoogleWallet(mActivity) &
                                         (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) ==
                                                 ConnectionResult.SUCCESS);

        //with google wallet, other wallet only from the topup level on
        boolean enableOtherWallet = true;
        // Without Google Wallet the other wallets are always offered. With it, they need a
        // non-negative level threshold that the player has reached. For example, with threshold 10
        // a level 5 player gets mask 1, a level 12 player mask 3, and a device without Play
        // Services mask 2.
        if (enableGoogleWallet) {
            if (levelToOpen < 0) {
                enableOtherWallet = false;
            }
            else if (aPlayerLevel < levelToOpen) {
                enableOtherWallet = false;
            }
        }

        //payment channels
        int paymentChannels = 0;

        if (enableGoogleWallet) {
            // Bit 1 marks Google Wallet.
            paymentChannels |= 1;
        }

        if (enableOtherWallet) {
            // Bit 2 marks the other wallets.
            paymentChannels |= 2;
        }

        //open topup view
        Intent topupIntent = new Intent(mActivity, RaltatecTopupActivity.class);

        //set extra intent data
        topupIntent.putExtra("id.co.raltatec.android.sdk.paymentchannels", paymentChannels);
        // Optional values are left out of the intent rather than sent as null or zero, so the
        // top-up activity can tell whether each was supplied.
        if (aSku != null) {
            topupIntent.putExtra("id.co.raltatec.android.sdk.topup.sku", aSku);
        }
        if (aPointAmount > 0) {
            topupIntent.putExtra("id.co.raltatec.android.sdk.topup.pointAmount", aPointAmount);
        }
        if (aOtherParam != null) {
            topupIntent.putExtra("id.co.raltatec.android.sdk.topup.otherParam", aOtherParam);
        }

        //player level
        if (aPlayerLevel > 0) {
            topupIntent.putExtra("id.co.raltatec.android.sdk.topup.characterLevel", aPlayerLevel);
        }
        if (aDescription != null && !aDescription.isEmpty()) {
            topupIntent.putExtra("id.co.raltatec.android.sdk.topup.description", aDescription);
        }

        //start topup activity
        mActivity.startActivityForResult(topupIntent, 13);
    }

    /**
     * Counts as a guest only when a username is stored and the temporary-guest flag is set; a
     * logged-out user is never a guest.
     */
    public boolean isGuestAccount() {
        NLog.d(KTag, "isGuestAccount() Called");
        //get user data
        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
        String username = mngr.loadLastUsername();
        boolean bIsGuest = mngr.loadIsTemporaryGuest();

        return (username != null) && bIsGuest;
    }

    /**
     * Returns true only when it opened the welcome activity in update-credentials mode for a
     * logged-in temporary guest. It returns false when no username is stored or the account is
     * already verified.
     */
    private boolean verifyGuestAccount(final int requestCode) {
        //variables
        boolean result = true;
        NLog.d(KTag, "verifyGuestAccount() Called; requestCode=" + requestCode );

        //get user data
        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
        String username = mngr.loadLastUsername();
        boolean bIsGuest = mngr.loadIsTemporaryGuest();

        //check temporary guest
        if (username == null) {
            NLog.d(KTag, "The user is not logged in, exiting account verification.");
            result = false;
        }
        else if (bIsGuest) {
            NLog.d(KTag, String.format("The user account %s is a guest account, will verify.", username));

            //open activity
            Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
            intent.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
            intent.putExtra("id.co.raltatec.android.sdk.requestCode", requestCode);
            // The same request code goes into the extra and into startActivityForResult, so the
            // host receives the result under the code given here.
            mActivity.startActivityForResult(intent, requestCode);
        }
        else {
            NLog.d(KTag, String.format("The user account %s is already verified.", username));
            result = false;
        }

        //return
        return result;
    }

    public boolean verifyGuestAccount() {
        // The public form uses the default guest-verification request code.
        return verifyGuestAccount(Constants.KMgVerifyGuestAccountRequestCode);
    }

    /**
     * Both version getters delegate to static values in the request factory.
     */
    public int getVersionCode() {
        NLog.d(KTag, "getVersionCode() Called");

        //do action
        return MgSdkOkHttp3RequestFactory.getVersionCode();
    }

    public String getVersionName() {
        NLog.d(KTag, "getVersionName() Called");

        //do action
        return MgSdkOkHttp3RequestFactory.getVersionName();
    }

    //////////////////////////////////////////////////////
    //rating
    public void openRatingDialog() {
        // The no-argument form passes level 1, so it opens only when the manifest level threshold
        // is 1 or lower.
        openRatingDialog(1);
    }

    /**
     * Opens the rating dialog only if the user has not rated yet, the level has reached the
     * manifest threshold and the stored login counter has reached the login threshold. For
     * example, with thresholds 5 and 3, level 6 with counter 2 shows nothing.
     */
    public void openRatingDialog(final int level) {
        NLog.d(KTag, "openRatingDialog(level) Called");

        // check status
        final SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
        final boolean hasGivenRating = mngr.hasGivenRating();
        int loginCounter = mngr.loadLoginRatingCounter();
        int levelToOpen = ManifestData.getOpenRatingLevel(mActivity);
        int loginToOpen = ManifestData.getOpenRatingLogin(mActivity);
        final int minRating = ManifestData.getMinimumRatingForGoogle(mActivity);

        NLog.d(KTag,
                "level: " + level + "\n" +
                        " minRating: " + minRating + "\n" +
                        " hasGivenRating: " + hasGivenRating + "\n" +
                        " loginCounter: " + loginCounter + "\n" +
                        " levelToOpen: " + levelToOpen + "\n" +
                        " loginToOpen: " + loginToOpen
                );

        if (!hasGivenRating &&
                levelToOpen <= level &&
                loginToOpen <= loginCounter
                ) {
            //open rating dialog
            RatingDialogFragment rdf = RatingDialogFragment.newInstance(
                    mActivity,
                    mActivity.getString(SdkUtils.msgRatingMessage));
            rdf.setRatingDialogFragmentListener(new RatingDialogFragment.RatingDialogFragmentListener() {
                // Saving the rated flag first means the dialog never opens again. The store page
                // opens only when rating is at least minRating; the thank-you dialog, ending with
                // the support address, appears for every rating. For example, with minRating 4 a
                // rating of 3.5 skips the store.
                @Override
                public void onSubmit(float rating) {
                    //save rating
                    mngr.saveRating(rating);

                    //mark as rated
                    mngr.saveHasGiveRating();

                    if (rating >= minRating) {
                        //open the store page
                        final String appPackageName = mActivity.getPackageName();
                        // Tries the market scheme first and falls back to the web store page when
                        // no installed app can handle it.
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }

                    //show thankyou dialog
                    String emailAddress = ManifestData.getPlatform(mActivity).getSupportEmailAddress();
                    SdkUtils.showStatusDialog(mActivity,
                            mActivity.getString(SdkUtils.msgRatingMessageFinish) + emailAddress, false);
                }

                // Cancelling resets the login counter to 0, so the counter check fails again until
                // it reaches the threshold; the rated flag stays unset.
                @Override
                public void onCancel() {
                    //reset login counter
                    mngr.saveLoginRatingCounter(0);
                }
            });
            rdf.showDialog(mActivity.getFragmentManager());
        }
    }

    /**
     * Opens the store page with no dialog and marks the app as rated as soon as the page is
     * launched, whatever the user does there.
     */
    public void silentRateApps() {
        //do silent rating
        final String appPackageName = mActivity.getPackageName();
        try {
            mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)), Constants.KMgRatingRequestCode);
        } catch (ActivityNotFoundException anfe) {
            mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), Constants.KMgRatingRequestCode);
        }

        //mark as rated
        SharedPreferencesManager.getInstance(mActivity).saveHasGiveRating();
    }

    public void openAbout() {
        // Shows the about dialog on the currently bound activity.
        NLog.d(KTag, "openAbout() Called");

        //open about dialog
        AboutDialogFragment rdf = AboutDialogFragment.newInstance(
                mActivity,
                mActivity.getString(SdkUtils.msgRatingMessage));
        rdf.showDialog(mActivity.getFragmentManager());
    }

    public void displayUserCenter() {
        // Forwards with no character id, which is then put into the intent as a null extra.
        displayUserCenter(null);
    }
    public void displayUserCenter(String aCharId) {
        // Logged-in state is read from the token stored in preferences, not from mToken; with no
        // token only an error is logged.
        NLog.d(KTag, "displayUserCenter() Called");
        //check login or not
        SharedPreferencesManager pref = SharedPreferencesManager.getInstance(mActivity);
        String mgToken = pref.loadMgToken();
        if (mgToken != null && !mgToken.isEmpty()) {
            //open activity
            Intent i = new Intent(mActivity, RaltatecUserCenterActivity.class);
            i.putExtra("id.co.raltatec.android.sdk.requestCode",
                    Constants.KMgUserCenterRequestCode);
            i.putExtra("id.co.raltatec.android.sdk.usercenter.characterId", aCharId);
            mActivity.startActivity(i);
        }
        else {
            NLog.e(KTag, "User not logged in");
        }
    }

	/////////////////////////////////////////////////////////////
    //GPGS
    public void loginGPGS() {
        // Supplies gpgsListener so that a sign-in with request code 9002 goes on to open
        // achievements.
        GooglePlayGameServicesExecutor mGPGSExecutor = GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener);
        mGPGSExecutor.signIn();
    }
	public void openGPGSAchievements() {
		// Also passes gpgsListener, so a sign-in started by this call can open achievements once
		// it completes.
		GooglePlayGameServicesExecutor mGPGSExecutor = GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener);
		//openAchievement
		mGPGSExecutor.displayAchievements();
	}


    public void unlockAchievement(String aAchievementId) {
        // Unlocking gets the executor without a listener, so these calls leave gpgsListener unset.
        NLog.d(KTag, "unlock Achievement: " + aAchievementId );

        //call google play service achievements unlock
        GooglePlayGameServicesExecutor mGPGSExecutor = GooglePlayGameServicesExecutor.getInstance(mActivity);
        mGPGSExecutor.unlockAchievement(aAchievementId);
    }

    public void unlockIncrementalAchievement(String aAchievementId, int aValue) {
        // aValue is passed to the executor unchanged as the increment for the achievement.
        NLog.d(KTag, "unlock Incremental Achievement: " + aAchievementId );

        //call google play service achievements unlock
        GooglePlayGameServicesExecutor mGPGSExecutor = GooglePlayGameServicesExecutor.getInstance(mActivity);
        mGPGSExecutor.unlockIncrementalAchievement(aAchievementId, aValue);
    }
    public void openGPGSLeaderboards() {
        // Opens only the first leaderboard in the stored list; a null or empty list does nothing.
        NLog.d(KTag, "openGPGSLeaderboards() called.");

        //get leaderboards from shared preferences
        SLeaderboardList leaderboardList = SdkUtils.getLeaderboards(mActivity, SdkUtils.mgGpgsLeaderboard);
        if (leaderboardList != null && leaderboardList.getLeaderboards() != null && leaderboardList.getLeaderboards().size() > 0) {
            SLeaderboard leaderboard = leaderboardList.getLeaderboards().get(0);
            NLog.d(KTag, " leaderboard: "+ leaderboard.getLeaderboardId() );
            //call google play service leaderboard display
            GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener).displayLeaderboards(leaderboard.getLeaderboardId());
        }
    }
    public void openGPGSLeaderboards(String aLeaderboardId) {
        // Opens the given leaderboard id directly, without checking it against the stored list.
        NLog.d(KTag, "openGPGSLeaderboards(aLeaderboardId) called. aLeaderboardId: "+aLeaderboardId );
        //call google play service leaderboard display
        GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener).displayLeaderboards(aLeaderboardId);

    }
    public void setLeaderboard(String aLeaderboardId, int aScore) {
        // Submits the score to the given leaderboard through the executor, without a listener.
        NLog.d(KTag, "set Leaderboard: "+ aLeaderboardId + " with score: "+ aScore );

        //call google play service leaderboard unlock
        GooglePlayGameServicesExecutor.getInstance(mActivity).setLeaderboard(aLeaderboardId, aScore);
    }
    /////////////////////////////////////////////////////////////
    //cash out
    public void openCashOut(Activity aActivity, CashOutManager.CashOutListener aListener) {
        // Opens the cash-out dialog on the given activity, then logs a navigation event named
        // "Cash Out".
        NLog.d(KTag, "openCashOut() Called");

        //do action
        CashOutManager manager = CashOutManager.getInstance(aActivity);
        manager.openCashOutDialog(aActivity, aListener);

        //events
        events().onNavigate("Cash Out");
    }

    /////////////////////////////////////////////////////////////
    // app Invite
    public void openAppInvites(Activity aActivity, String aCharId, final AppInviteListener aListener) {
        // Starts an invite only when a token is stored; a null character id becomes an empty
        // string before it is handed to AppInviteManager.
        NLog.d(KTag, "openAppInvite(Activity, charId) Called");

        //check user
        SharedPreferencesManager pref = SharedPreferencesManager.getInstance(aActivity);
        String mgToken = pref.loadMgToken();
        String serverId = Long.toString(pref.loadLastServerId());
        NLog.d(KTag, "token: " + mgToken + " \n serverId: "+ serverId);
        if (mgToken != null && !mgToken.isEmpty() && serverId != null && !serverId.isEmpty()) {
            String userId = Long.toString(pref.loadLastUserId());

            //check character id
            if (aCharId == null) {
                aCharId = "";
            }

            //call Applinks builder
            String gameName = ManifestData.getGameName(mActivity);
            AppInviteManager.getInstance(mActivity).doAppinvite(aCharId, aListener);

        } else {
            NLog.e(KTag, "User not logged in");
        }
    }

    public void checkAppInvites(Activity aActivity, String aCharId){
        // Registers the invite event only when a token is stored and a non-empty promotion code
        // has been saved; otherwise it logs the not-logged-in error.
        NLog.d(KTag, "checkAppInvites(Activity, charId) Called");
        //check user
        SharedPreferencesManager pref = SharedPreferencesManager.getInstance(aActivity);
        String mgToken = pref.loadMgToken();
        String serverId = Long.toString(pref.loadLastServerId());
        NLog.d(KTag, "token: " + mgToken + " \n serverId: "+ serverId);
        if (mgToken != null && !mgToken.isEmpty() && serverId != null && !serverId.isEmpty()
                && !pref.loadAppInvitePromotionCode().isEmpty()) {
            AppInviteManager.getInstance(aActivity).doRegisterAppInviteEvent(aCharId);
        } else {
            NLog.e(KTag, "User not logged in");
        }
    }


    /////////////////////////////////////////////////////////////
    // Google Play Game Services player stats

    public void getPlayerStats(Activity aActivity, final PlayerStatsCallback aListener) {
        // Reads player stats from Play Games, logs them to analytics and then passes them to the
        // caller.
        NLog.d(KTag, "getPlayerStats() Called");
        //init Google play game services
        GooglePlayGameServicesExecutor.getInstance(aActivity).checkPlayerStats(new GooglePlayGameServicesExecutor.CheckGPGSPlayerStatsCallback() {
            @Override
            public void onResult(MgPlayerStats aGpgsPlayerStats) {
                // Calling getInstance here rebinds the singleton to aActivity before the stats are
                // logged.
                RaltatecAndroidSdk.getInstance(aActivity).events().onGooglePlayGamesLoggedIn(aGpgsPlayerStats);
                aListener.onResult(aGpgsPlayerStats);
            }
        });
    }


    ///////////////////////////////
    // screenshot
	public void takeScreenshot(Activity aActivity) {
        // Saves a JPEG of the window's root view to the external storage root and opens the share
        // chooser. Without write permission it only logs an error; any failure during capture or
        // save is logged and swallowed.
        NLog.d(KTag, "takeScreenshot() Called");

        //check permissions
        if (SdkUtils.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            //variables
            Date now = new Date();
            // The name has one-second resolution and uses the default locale, so two screenshots
            // taken in the same second share a name and the second overwrites the first.
            String picFilename = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
                    .format(now) + ".jpg";

            try {
                //image path on external storage
                String path = Environment.getExternalStorageDirectory().toString() + "/" + picFilename;
                NLog.d(KTag, "path=" + path);

                //create bitmap screenshot
                View screenshotView = aActivity
                        .getWindow()
                        .getDecorView()
                        .getRootView();
                // The drawing cache is enabled just long enough to copy it; createBitmap makes a
                // separate bitmap that stays valid after the cache is disabled.
                screenshotView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(screenshotView.getDrawingCache());
                screenshotView.setDrawingCacheEnabled(false);

                //save the screenshot to filesystem
                File imageFile = new File(path);
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // Quality 100 is the top of the JPEG range of 0 to 100.
                int quality = 100;
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    outputStream.flush();
                } finally {
                    // Closing in finally releases the file even when compress or flush throws.
                    outputStream.close();
                }

                //cleanup
                bitmap.recycle();

                //share screenshot
                shareScreenshot(aActivity, imageFile);

            } catch (Throwable e) {
                // Several error may come out with file handling or OOM
                NLog.e(KTag, e.getMessage());
            }
        }
        else {
            NLog.e(KTag, "Write storage permission is needed!");
        }
    }

    /**
     * Views the file through a file URI, leaving the choice of viewer to the system.
     */
    public void openScreenshot(Activity aActivity, File imageFile) {
        NLog.d(KTag, "openScreenshot() Called");

        //view image file
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        aActivity.startActivity(intent);
    }

    /**
     * Shares the file as image/jpeg through a chooser titled "Share via".
     */
    public void shareScreenshot(Activity aActivity, File imageFile) {
        NLog.d(KTag, "shareScreenshot() Called");

        //share image file
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        //chosen image mime type
        sharingIntent.setType("image/jpeg");

        //set image path
        Uri uri = Uri.fromFile(imageFile);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

        //open chooser dialog
        aActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    ///////////////////////////////
    // Reward
    public void notifyReward(Activity aActivity, String aCharId, String aRewardType) {
        // An empty parameter string stands for no extra reward parameters.
        notifyReward(aActivity, aCharId, aRewardType, "");

    }

    public void notifyReward(final Activity aActivity, String aCharId, String aRewardType, String aParams) {
        // A status dialog appears only on success with a non-empty message; errors and empty
        // messages show nothing.
        RewardManager.getInstance(aActivity).doNotifyReward(aCharId, aRewardType, aParams, new RewardManagerListener() {
            @Override
            public void onFinished(TError aError, String aMessage) {
                //show the reward message, if any
                if (aError == TError.KErrNone && aMessage != null && !aMessage.isEmpty()) {
                    SdkUtils.showStatusDialog(aActivity, aMessage, false);
                }
            }
        });
    }

    public void checkReward(Activity aActivity, String aCharId, String aRewardType, NotifyRewardListener aListener) {
        // Availability is reported to aListener; this class adds nothing of its own.
        RewardManager.getInstance(aActivity).doCheckRewardAvailable(aCharId, aRewardType, aListener);
    }

    public void notifyRewardSuccess(Activity aActivity, String aCharId, String aRewardType, String aRewardId) {
        // Reports the reward as delivered; no callback is passed.
        RewardManager.getInstance(aActivity).doNotifyRewardSuccess(aCharId, aRewardType, aRewardId);
    }

    ///////////////////////////////
    // activity result
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        // Every activity result is passed to all three managers in this order; this method does
        // not filter by request code itself.
        GooglePlayGameServicesExecutor.getInstance(mActivity).onActivityResult(aRequestCode, aResultCode, aIntent);
        CashOutManager.getInstance(mActivity).onActivityResult(aRequestCode, aResultCode, aIntent);
        AppInviteManager.getInstance(mActivity).onActivityResult(aRequestCode, aResultCode, aIntent);
    }

    public void isAuthenticationValid(AuthValidationListener aListener) {
        // A null listener skips the check entirely.
        if (aListener != null) {
            AccountManager.getInstance(mActivity, null).isAuthenticationValid(aListener);
        }
    }

    ///////////////////////////////
    // permissions
    public boolean askPermission(final Activity aActivity, String[] permissions, String message) {
        // Every path returns true, including a null array, so the return value carries no
        // information. The outcome depends on which permissions are still missing, whether this
        // instance has asked before and whether the system would show a rationale.
        NLog.d(KTag, "askPermission() Called");
        if (permissions != null) {
            boolean showRationale = false;
            // Declared final so the OK handlers below can read it after this method returns.
            final ArrayList<String> permissionList = new ArrayList<>();

            //collect the permissions not granted yet
            for (String permission : permissions) {
                // Only missing permissions are collected, and one permission with a rationale is
                // enough to set showRationale for the whole group.
                if (!SdkUtils.isPermissionGranted(aActivity, permission)) {
                    permissionList.add(permission);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(aActivity, permission)) {
                        NLog.d(KTag, "permission: " + permission + ", rationale = true");
                        showRationale = true;
                    } else {
                        NLog.d(KTag, "permission: " + permission + ", rationale = false");
                    }
                }
            }

            if (permissionList.size() > 0) {
                //first time, ask the system directly
                if (!hasAskedBefore) {
                    hasAskedBefore = true;
                    checkPermissions(aActivity, permissionList, Constants.KMgCustomPermissionsRequestCode);
                    return true;
                }

                //explain the reason, then ask again
                if (hasAskedBefore && showRationale) {
                    StatusDialogFragment statusFrag = StatusDialogFragment.newInstance(aActivity, message, false);
                    statusFrag.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                        @Override
                        public void onOK() {
                            NLog.d(KTag, "askPermission's OK Called");
                            checkPermissions(aActivity, permissionList, Constants.KMgCustomPermissionsRequestCode);
                        }
                    });
                    statusFrag.showDialog(aActivity.getFragmentManager());
                    return true;
                }

                //no more system dialog, send the user to the app details
                if (!showRationale) {
                    StatusDialogFragment statusFrag = StatusDialogFragment.newInstance(aActivity, message, false, false);
                    statusFrag.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                        @Override
                        public void onOK() {
                            // Checks again when OK is tapped and opens app details at most once,
                            // at the first permission still missing.
                            for (String permission : permissionList) {
                                if (!SdkUtils.isPermissionGranted(aActivity, permission)) {
                                    NLog.d(KTag, "permission: " + permission + " hasn't been granted. Open app info");
                                    SdkUtils.openApplicationDetails(mActivity, Constants.KMgCustomPermissionsRequestCode);
                                    break;
                                }
                            }
                        }
                    });
                    statusFrag.showDialog(aActivity.getFragmentManager());
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Inner non-static class: it uses the outer mActivity for permission checks and achievement
     * lists, and the outer unlockAchievement and version getters.
     */
    public class Events {

        /**
         * The application context, so the logger does not keep an activity alive.
         */
        private Context mContext;
        private EventLogger mEventLogger;

        //cache variables
        private List<Bundle> mConsumeCreditsItem;
        /**
         * The mission and consume-credits lists collect items through their set methods and are
         * sent and reset by the matching log call.
         */
        private List<Bundle> mMissionItem;

        /**
         * Keeps the application context and builds the logger with the factory code 4367, using
         * default category names.
         */
        public Events(Context context) {
            NLog.d("Events", "Events(Context context) called");

            //checks
            mContext = context.getApplicationContext();

            mEventLogger = EventLoggerFactory
                    .newLogger(context,
                            4367);

            mEventLogger.setUseDefaultCategoryName(true);
        }

        public void setUserAttributes() {
            // Sends attributes only when a user id is stored (not -1). Empty strings and negative
            // numbers are left out, while the VIP flag is always sent. For example, id 42 with an
            // empty email sends no email attribute.
            NLog.d("Events", "setUserAttributes() Called");

            //variables
            SharedPreferencesManager pref = SharedPreferencesManager.getInstance(mContext);
            Bundle bundle = new Bundle();

            //add user attributes
            if (pref.loadLastUserId() != -1) {

                //add user attributes
                addUserAttrLong(bundle,
                        UserAttributes.USER_ID.toString(),
                        pref.loadLastUserId());
                addUserAttrString(bundle,
                        UserAttributes.USER_NAME.toString(),
                        pref.loadLastUsername());
                addUserAttrString(bundle,
                        UserAttributes.USER_EMAIL.toString(),
                        pref.loadLastEmail());
                addUserAttrBoolean(bundle,
                        UserAttributes.USER_IS_VIP.toString(),
                        pref.loadIsVip());
                addUserAttrLong(bundle,
                        UserAttributes.GAME_VIP_SERVER.toString(),
                        pref.loadLastVipServer());
                addUserAttrLong(bundle,
                        UserAttributes.USER_REGISTER_TIME.toString(),
                        pref.loadRegisterTime());
                addUserAttrString(bundle,
                        UserAttributes.LOGIN_FROM.toString(),
                        pref.loadLoginSource());
                addUserAttrString(bundle,
                        UserAttributes.GAME_CHAR_ID.toString(),
                        pref.loadLastCharId());
                addUserAttrLong(bundle,
                        UserAttributes.GAME_SERVER_ID.toString(),
                        pref.loadLastServerId());
                // The product id comes from the manifest, not from preferences.
                addUserAttrLong(bundle,
                        UserAttributes.PRODUCT_ID.toString(),
                        ManifestData.getProductId(mContext));
                addUserAttrLong(bundle,
                        UserAttributes.LEVEL.toString(),
                        pref.loadLastLevel());

                //debug
                NLog.d("Events", "set " + bundle.size() + " user attributes");

                //set to logger
                mEventLogger.setUserAttributes(mContext, bundle);
            }
        }

        private void addUserAttrString(Bundle aBundle, String aKey, String aValue) {
            // Only non-empty strings are added, so an attribute is left out rather than set to an
            // empty value.
            if (!aValue.isEmpty()) {
                aBundle.putString(aKey, aValue);
            }
        }

        private void addUserAttrLong(Bundle aBundle, String aKey, Long aValue) {
            // Values of 0 or more are added; -1 or any lower value is left out. For example, 0 is
            // kept and -1 dropped.
            if (aValue > -1) {
                aBundle.putLong(aKey, aValue);
            }
        }

        private void addUserAttrBoolean(Bundle aBundle, String aKey, boolean aValue) {
            // Booleans have no missing value, so they are always added.
            aBundle.putBoolean(aKey, aValue);
        }

        public void clearUserAttributes() {
            NLog.d("Events", "clearUserAttributes() Called");

            // Clears the attributes held by the logger; stored preferences are left untouched.
            mEventLogger.clearUserAttributes();
        }

        /**
         * Looks up city and country in the background, then reads the device id on the main thread
         * and sends both, along with the version and aAdvId, to the logger.
         */
        public void setLoggerDeviceTracking(final String aAdvId) {

            //variables
            AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
                @Override
                protected String[] doInBackground(Void... params) {
                    //city & country
                    String[] region = new String[2];
                    // Without either location permission the region stays {null, null}.
                    if (SdkUtils.isPermissionGranted(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            || SdkUtils.isPermissionGranted(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        //get current location
                        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                        // Uses the last known network location. If it is null, or the geocoder
                        // finds nothing or fails, the exception is caught inside the try and both
                        // fields stay null.
                        Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        try {
                            Geocoder geo = new Geocoder(mContext, Locale.getDefault());
                            // Asks for at most one address and uses only the first.
                            List<Address> listLoc = geo.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                            region[0] = listLoc.get(0).getLocality();
                            region[1] = listLoc.get(0).getCountryName();
                        } catch (Exception e) {
                            NLog.d(KTag, "Retrieve country and city error");
                        }
                    }
                    return region;
                }

                @Override
                protected void onPostExecute(String[] region) {
                    //check imei
                    String deviceId = "";
                    if (SdkUtils.isPermissionGranted(mActivity, Manifest.permission.READ_PHONE_STATE)) {
                        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId = tm.getDeviceId();
                    }
                    //set to logger
                    mEventLogger.setAddtionalAttribute(mContext,
                            getVersionCode(),
                            getVersionName(),
                            aAdvId,
                            deviceId,
                            region[0], region[1]);
                }
            };

            //do action
            task.execute();
        }

        public void onActivateApp(Context context) {
            // Activate and deactivate go straight to the logger.
            mEventLogger.activate(context);
        }

        public void onDeactivateApp(Context context) {
            // Buffered events are flushed right after deactivation, so they are sent before the
            // app goes to the background.
            mEventLogger.deactivate(context);
            mEventLogger.flush();
        }

        public void onStart(Context context) {
            // These lifecycle hooks pass straight through to the logger with the caller's context.
            mEventLogger.onStart(context);
        }
        public void onStop(Context context) {
            mEventLogger.onStop(context);
        }
        public void onDestroy(Context context) {
            mEventLogger.onDestroy(context);
        }
        public void onResume(Context context, String label) {
            mEventLogger.onResume(context, label);
        }
        public void onPause(Context context) {
            mEventLogger.onPause(context);
        }
        public void onBackPressed(Context context) {
            mEventLogger.onBackPressed(context);
        }
        public void onSaveInstanceState(Context context, Bundle outState) {
            mEventLogger.onSaveInstanceState(context, outState);
        }
        public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
            mEventLogger.onRestoreInstanceState(context, savedInstanceState);
        }
        public void onNewIntent(Context context, Intent newIntent) {
            // Forwards the new intent to the logger, then, if it carries a "push" bundle, logs its
            // keys and reports a push open with an empty third argument and the intent's action.
            mEventLogger.onNewIntent(context, newIntent);

            // check push
            Bundle pushData = newIntent.getBundleExtra("push");
            if (pushData != null) {
                //if push notify opened
                for (String key : pushData.keySet()) {
                    NLog.d(KTag, "pushData: " + key + " - " + pushData.get(key));
                }
                NLog.d(KTag, "Push Data exist");
                mEventLogger.onPushNotificationOpen(context, pushData, "", newIntent.getAction());
            }
        }

        /**
         * The same push check as onNewIntent, without the lifecycle forward; getInstance calls it
         * at first creation with the launching intent.
         */
        public void onPushNotificationOpen(Context context, Intent intent) {
            // check push
            Bundle pushData = intent.getBundleExtra("push");
            if (pushData != null) {
                //if push notify  opened
                for (String key : pushData.keySet()) {
                    NLog.d(KTag, "pushData: " + key + " - " + pushData.get(key));
                }
                NLog.d(KTag, "Push Data exist");
                mEventLogger.onPushNotificationOpen(context, pushData, "", intent.getAction());
            }
        }

        /**
         * Push receive and ignore events pass the id and action straight through.
         */
        public void onPushNotificationReceive(Context context, String id, String action) {
            mEventLogger.onPushNotificationReceive(context, id, action);
        }
        public void onPushNotificationIgnore(Context context, String id, String action) {
            mEventLogger.onPushNotificationIgnore(context, id, action);
        }

        /**
         * Appends an item for the next onConsumeCredits; the list is created lazily on first use.
         */
        public void setOnConsumeCreditsItem(String aId, String aName, Double aQuantity) {
            //reset data
            if (mConsumeCreditsItem == null) {
                mConsumeCreditsItem = new ArrayList<>();
            }

            //add to data
            Bundle reward = new Bundle();
            reward.putString("id", aId);
            reward.putString("name", aName);
            reward.putDouble("qty", aQuantity);
            mConsumeCreditsItem.add(reward);
        }

        public void onConsumeCredits(String source, double totalPrice) {
            // Sends the items gathered since the last call, or null if none were ever added, then
            // replaces them with an empty list. For example, two items then this call logs two; a
            // second call right after logs none.
            mEventLogger.logConsumeCredits(mContext, totalPrice, source, mConsumeCreditsItem);

            //end with reset
            mConsumeCreditsItem = new ArrayList<>();
        }


        /**
         * The character creation and update events pass their arguments straight through.
         */
        public void onCharacterCreation(String characterClass, String characterName) {
            mEventLogger.logCharacterCreation(mContext, characterClass, characterName);
        }


        public void onUpdateStart(String aOldVersion, String aNewVersion, String aType) {
            mEventLogger.logUpdateStart(mContext, aOldVersion, aNewVersion, aType);
        }

        public void onUpdateFinish(String aOldVersion, String aNewVersion, String aType) {
            mEventLogger.logUpdateComplete(mContext, aOldVersion, aNewVersion, aType);
        }

        //Called when game is start or after select char
        public void onGameStart() {
            //set user attributes
            setUserAttributes();
            // User attributes are refreshed before the game-start event so it carries the current
            // server and character.
            mEventLogger.logGameStart(mContext);
        }
        public void onCompleteTutorial() {
            mEventLogger.logCompleteTutorial(mContext);
        }

        /**
         * Saves the level before refreshing attributes so the LEVEL attribute is current. It then
         * unlocks every level achievement whose value is at or below the level. For example, with
         * thresholds 10 and 20, level 15 unlocks only the first.
         */
        public void onAchieveLevel(int level) {
            //variables
            SharedPreferencesManager preference = SharedPreferencesManager.getInstance(mContext);
            preference.saveLastLevel(level);

            //set user attributes
            setUserAttributes();

            mEventLogger.logAchieveLevel(mContext, level);

            //check achievements check list
            SAchievementList achievementList = SdkUtils.getAchievements(mActivity, SdkUtils.mgGpgsAchievementLevel);
            if (achievementList != null && achievementList.getAchievements() != null && achievementList.getAchievements().size() > 0) {
                for (SAchievement achievement : achievementList.getAchievements()) {
                    if (level >= achievement.getValue()) {
                        //if achieved level reaches the threshold, unlock the achievement
                        unlockAchievement(achievement.getAchievementId());
                    }
                }
            }
        }
        public void onUnlockAchievement(String id, String name, String category) {
            // Passes the achievement id, name and category straight to the logger.
            mEventLogger.logUnlockAchievement(mContext, id, name , category);
        }
        public void onTopup(int amount, double price, String currency) {
            // Logs the purchase, then unlocks only the first VIP achievement in the list, whatever
            // the amount.
            mEventLogger.logPurchase(mContext, amount, price, currency);

            //check achievements check list
            SAchievementList achievementList = SdkUtils.getAchievements(mActivity, SdkUtils.mgGpgsAchievementVip);
            if (achievementList != null && achievementList.getAchievements() != null && achievementList.getAchievements().size() > 0) {
                //unlock only the first vip achievement
                for (SAchievement achievement : achievementList.getAchievements()) {
                    unlockAchievement(achievement.getAchievementId());
                    break;
                }
            }
        }
        /**
         * Attributes are refreshed before the login event is logged.
         */
        public void onLogin(String type) {
            //set user attributes
            setUserAttributes();
            mEventLogger.logLogin(mContext, type);
        }
        /**
         * Logout only clears attributes; no logout event is logged.
         */
        public void onLogout() {
            //clear user information
            clearUserAttributes();
        }
        public void onFinishUserSession() {
            //current time in seconds
            long currentTime = NDateTimeUtils.GetCurrentDateTime() / 1000;

            //call user session
            mEventLogger.logUserSession(mContext, currentTime);

            //clear user information
            clearUserAttributes();
        }
        /**
         * A registration is logged as both a registration and a login.
         */
        public void onRegistration(String type) {
            //set user attributes
            setUserAttributes();
            mEventLogger.logCompleteRegistration(mContext, type);
            mEventLogger.logLogin(mContext, type);
        }
        /**
         * Clearing first removes attributes the new state no longer has before the current ones
         * are set.
         */
        public void onVerify(String type) {
            //clear user information
            clearUserAttributes();

            //set user attributes
            setUserAttributes();
            mEventLogger.logCompleteVerification(mContext, type);
        }
        /**
         * Starting a mission discards any items added before it.
         */
        public void onMissionStart(String id, String missionType) {
            mEventLogger.logMissionStart(mContext, id, missionType);

            //reset mission item
            mMissionItem = new ArrayList<>();
        }

        public void onMissionComplete(String id, String missionType, boolean isSuccess, double rewardedAmount, String currency, String description) {
            // creating item
            setOnMissionCompleteItem(id, rewardedAmount + " " + currency, rewardedAmount);

            //write to log
            onMissionComplete(id, missionType, isSuccess);
        }

        /**
         * Adds a reward item to the current mission, creating the list if no mission has started.
         */
        public void setOnMissionCompleteItem(String aId, String aName, Double aQuantity) {
            //reset data
            if (mMissionItem == null) {
                mMissionItem = new ArrayList<>();
            }

            //add to data
            Bundle reward = new Bundle();
            reward.putString("id", aId);
            reward.putString("name", aName);
            reward.putDouble("qty", aQuantity);
            mMissionItem.add(reward);
        }

        public void onMissionComplete(String id, String missionType, boolean isSuccess) {
            // Sends the items collected for this mission, then starts an empty list for the next
            // one.
            mEventLogger.logMissionComplete(mContext, id, missionType, isSuccess, mMissionItem);

            //end with reset
            mMissionItem = new ArrayList<>();
        }

        /**
         * Builds a single item with quantity 1 for this call only; nothing is cached.
         */
        public void onCashOut(int channelId, String channelName, double currencyAmount, String currency, String id, String itemName) {
            //creating item
            List<Bundle> items = new ArrayList<>();
            Bundle reward = new Bundle();
            reward.putString("id", id);
            reward.putString("name", itemName);
            reward.putDouble("qty", 1);
            items.add(reward);

            //write to log
            mEventLogger.logCashOut(mContext, channelId, channelName, currencyAmount, currency, items);
        }
        /**
         * Navigation and invite events pass straight through to the logger.
         */
        public void onNavigate(String screenName) {
            mEventLogger.logNavigate(mContext, screenName);
        }
        public void onInvite(String id, String medium) {
            mEventLogger.logInvite(mContext, id, medium);
        }

        public void onInvited(String id, String medium) {
            mEventLogger.logInvited(mContext, id, medium);
        }

        public void onGooglePlayGamesLoggedIn(MgPlayerStats aGpgsPlayerStats) {
            // A null stats object logs nothing. Otherwise the full stats are logged as an event
            // and a subset is stored as user attributes.
            if (aGpgsPlayerStats != null) {
                //write to apps events
                mEventLogger.logPlayerStats(mContext,
                        aGpgsPlayerStats.getAverageSessionLength(),
                        aGpgsPlayerStats.getChurnProbability(),
                        aGpgsPlayerStats.getDaysSinceLastPlayed(),
                        aGpgsPlayerStats.getHighSpenderProbability(),
                        aGpgsPlayerStats.getNumberOfPurchases(),
                        aGpgsPlayerStats.getNumberOfSessions(),
                        aGpgsPlayerStats.getSessionPercentile(),
                        aGpgsPlayerStats.getSpendPercentile(),
                        aGpgsPlayerStats.getSpendProbability(),
                        aGpgsPlayerStats.getTotalSpendNext28Days()
                );

                //write into user attributes
                mEventLogger.setUserGPGSAttributes(mContext,
                        aGpgsPlayerStats.getChurnProbability(),
                        aGpgsPlayerStats.getHighSpenderProbability(),
                        aGpgsPlayerStats.getSpendPercentile(),
                        aGpgsPlayerStats.getSpendProbability(),
                        aGpgsPlayerStats.getTotalSpendNext28Days()
                );
            }
        }

        /**
         * Returns null when the logger has no Mainspring channel; otherwise the channel builds the
         * header.
         */
        public String getAnalyticsAuthHeader() {
            MainspringLogChannel channel = (MainspringLogChannel) mEventLogger.getChannel(EventLoggerFactory.EVENT_LOG_CHANNEL_MAINSPRING);

            return channel == null ? null : channel.generateAuthorizationHeader();
        }

        /**
         * Same lookup as the header method, returning the user parameter or null.
         */
        public String getAnalyticsUserParameter() {
            MainspringLogChannel channel = (MainspringLogChannel) mEventLogger.getChannel(EventLoggerFactory.EVENT_LOG_CHANNEL_MAINSPRING);

            return channel == null ? null : channel.generateUserParameter();
        }
    }

}
