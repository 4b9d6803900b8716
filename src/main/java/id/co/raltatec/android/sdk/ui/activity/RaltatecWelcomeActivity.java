/*
 * Runs the SDK sign-in screen. On launch it reads a request code and flags from the intent. In
 * update-credentials mode it goes straight to a verify or registration dialog. Otherwise it shows
 * a blank layout with a connecting dialog and continues as if initialization had succeeded; the
 * request code then picks a server dialog, a web view, automatic login or the welcome dialog.
 * Login work is handed to the AccountManager, whose listener callbacks choose the next dialog or
 * call finishWelcomeActivity, which returns the last member with RESULT_OK. One dialog at a time
 * is tracked in mOpenedDialog, and each dialog's dismiss listener either opens another dialog or
 * finishes the activity.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AccountManagerListener;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManagerListener;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;
import id.co.raltatec.android.sdk.ui.dialogfragment.AccountListDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ForgotPasswordDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ServerDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the account manager's listener, receiving login, bind, reset and Smartlock callbacks. It
 * also acts as the account list adapter's listener, so taps in the account grid come back as
 * doLoginAccount and doDeleteAccount.
 */
public class RaltatecWelcomeActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,AccountManagerListener
,InitializationManagerListener, SmartlockManagerListener
,AccountListAdapter.AccountListAdapterListener{

	/**
	 * Log tag, also passed as the screen name to the SDK events tracker in onResume.
	 */
	private static final String KTag = "WelcomeActivity";

	private SharedSettingsManager mSharedSettingsMgr;
	private InitializationManager mInitMgr;
	private AccountManager mAccountMgr;
	/**
	 * Rebuilt each time the account list dialog opens, over the same list held in mAccounts.
	 */
	private AccountListAdapter mAccountAdapterList;
	/**
	 * Replaced by a fresh load from shared settings before each use; doDeleteAccount removes
	 * entries from it directly.
	 */
	private List<SAccount> mAccounts = new ArrayList<>();

	/**
	 * Last dialog shown by an open method, checked before opening another. dismissOpenedDialog
	 * removes it but never clears this field, so it can refer to a dialog that is no longer shown.
	 */
	private DialogFragment mOpenedDialog;
	/**
	 * Passed unchanged to WelcomeDialogFragment.
	 */
	private int mFlags = 0;
	/**
	 * Chooses the flow in onInitComplete and openInitializationUI; stays 0 when the intent has no
	 * extras.
	 */
	private int mRequestCode;

	/**
	 * When true, pressing back asks for confirmation, and dismissing the registration dialog
	 * finishes the activity instead of returning to the welcome dialog.
	 */
	private boolean mUpdateCredentialsMode = false;
	/**
	 * When true, the welcome dialog is never removed by dismissOpenedDialog and back presses are
	 * ignored while it is the tracked dialog.
	 */
	private boolean mIsFullScreen = false;
	/**
	 * Set to true only when several stored accounts force a manual login, and to false by
	 * doAutomaticLogin. onResume reopens the welcome dialog only while it is true.
	 */
	private boolean mShowFullScreen = false;
	/**
	 * Set once a single stored account is logged in automatically. It makes a dismissed login
	 * dialog finish the activity, and it stops onResume from reopening the welcome dialog.
	 */
	private boolean mDoLoginAccount = false;
	/**
	 * Last account passed to doLoginAccount, reused by onFailed to prefill the login dialog after
	 * KErrPermissionDenied.
	 */
	private SAccount mAccount = null;

	private int imageClickCount = 0 ;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		// Managers are fetched here, before the intent is read, because the update-credentials
		// branch returns early and already uses mAccountMgr.
		NLog.d(KTag, "onCreate(savedInstanceState) called");
		super.onCreate(savedInstanceState);

		mSharedSettingsMgr = SharedSettingsManager.getInstance(this);
		mInitMgr = InitializationManager.getInstance(this);
		// Passing this as the second argument registers the activity as the listener for every
		// result of the account manager.
		mAccountMgr = AccountManager.getInstance(this, this);

		//retrieve flags from case additional arguments
		Intent intent = getIntent();
		// Without extras, every mode field keeps its default, and the activity goes straight to
		// the default initialization path.
		if (intent != null && intent.getExtras() != null){
			//retrieve request code and flags from intent
			mRequestCode = intent.getIntExtra("id.co.raltatec.android.sdk.requestCode", 0);
			mFlags = intent.getIntExtra("id.co.raltatec.android.sdk.login.enabledflags", 0);
			mIsFullScreen = intent.getBooleanExtra("id.co.raltatec.android.sdk.login.fullscreen", false);

			mUpdateCredentialsMode = intent.getBooleanExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", false);
			// Update-credentials mode returns before setContentView, so only the chosen dialog is
			// shown, with no blank layout behind it.
			if (mUpdateCredentialsMode){
				//automatic call for update credentials
				NLog.d(KTag, "LoginSource = " + mPrefsManager.loadLoginSource());
				//For temporary guest, there's no more verify dialog
				if(mPrefsManager.loadLoginSource().equals("line")) {
					// Guests who logged in with line skip the verify dialog and go straight to
					// registration in verify-line mode.
					openRegistrationDialog(Constants.KMgVerifyLineRequestCode);
				}else{
					String message = "";
					// The top-up and cash-out verification codes add an explanatory message; any
					// other request code leaves the message empty.
					if (mRequestCode == Constants.KMgOnTopupVerifyGuestRequestCode
							|| mRequestCode == Constants.KMgOnCashOutVerifyGuestRequestCode){

						message = getString(SdkUtils.lblNeedTopupVerification);
					}
					VerifyDialogFragment verifyDialog = VerifyDialogFragment.newInstance(this, message);
					verifyDialog.setVerifyDialogFragmentClickListener(new VerifyDialogFragment.VerifyDialogFragmentClickListener() {
						@Override
						public void onVerifyFacebook() {
							//do facebook verification
							showConnectingToPlatformDialog(false);
							// Facebook binding failures come back through onBindFacebookFailed,
							// which falls back to email-and-password verification.
							mAccountMgr.doBindFacebookAccount();
						}

						@Override
						public void onVerifyEmailAndPassword() {
							//Show registration dialog to verify user email and password
							openRegistrationDialog(Constants.KMgVerifyPlayNowRequestCode);
						}
					});
					verifyDialog.showDialog(getFragmentManager());
				}
				return;
			}
		}

		//default mode - init ui
		int blankActvityLayoutId = ViewUtil.getLayoutId(this, "activity_blank");
		setContentView(blankActvityLayoutId);
		showConnectingToPlatformDialog(false);

		// Calls the init callback directly with KErrNone, so the rest of the flow runs
		// synchronously from onCreate.
		onInitComplete(TError.KErrNone, null);
	}
	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition,
							long aId) {
		NLog.d(KTag, "onItemClick() called");
		// A null item shows the username-not-exist status. Otherwise play-now accounts
		// authenticate with their stored token, and other accounts open the login dialog with
		// exitOnBack false.
		SAccount account = (SAccount) aParent.getItemAtPosition( aPosition );
		if (account == null){
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
		}
		else {
			// The play-now flag is saved before branching, so both paths leave it matching the
			// chosen account.
			mPrefsManager.saveIsLoginFromPlayNow(account.isPlayNowAccount());
			if (account.isPlayNowAccount()) {
				showConnectingToPlatformDialog(false);
				mAccountMgr.doAuthenticatePlayNowToken(account.getToken(), account.getLoginSource());
			}
			else{
				openMGLoginDialog(account, false);	// do login with additional account
			}
		}
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		NLog.d(KTag, "onActivityResult: " + aRequestCode + "-" + aResultCode);
		// Every activity result is forwarded to the account manager without checking the request
		// code.
		mAccountMgr.onActivityResult(aRequestCode, aResultCode, aData);
	}
	//section InitializationManagerListener

	@Override
	public void onInitComplete(TError aError, String aMessage) {
		NLog.d(KTag, "onInitComplete - called");
		// On failure it shows a connection-problem status and retries sending install data, and no
		// dialog flow is started.
		if (aError != TError.KErrNone) {
			//failed on initialization, display status
			SdkUtils.showStatusDialog(this, getString(SdkUtils.lblConnectionProblem), false);
			//trying to send any pending install data
			mInitMgr.doSendInstallData(this);
		}
		else {
			// Clears the connecting dialog shown by onCreate before any branch opens its own UI.
			hideLoadingDialog();
			//with no error
			//check for set server request
			if (mRequestCode == Constants.KMgServerSelectionRequestCode){
				//show server dialog
				ServerDialogFragment popupDialog = ServerDialogFragment.newInstance(this);
				popupDialog.showDialog(getFragmentManager());
			}else if (mRequestCode == Constants.KMgUserProfileWebViewRequestCode){
				openUserProfileWebView();
			}else if (mRequestCode == Constants.KMgSupportWebViewRequestCode){
				openContactSupportWebView(true);
			}else if (mRequestCode == Constants.KMgTopupHistoryWebViewRequestCode){
				openTopupHistoryWebView(true);
			}
			else{
				// open the initialization UI unless storage permissions are being requested
				if ( RaltatecAndroidSdk.getInstance(this).askingForStoragePermissions(this) == false ){
					openInitializationUI();
				}
			}

		}
	}

	private void openInitializationUI() {
		// Only the automatic-login request code skips the welcome dialog.
		if (mRequestCode == Constants.KMgAutomaticLoginRequestCode) {
			doAutomaticLogin();
		}else{
			openWelcomeDialog();
		}
	}

	private void doAutomaticLogin() {
		NLog.d(KTag, "doAutomaticLogin()");
		showConnectingToPlatformDialog(false);
		// Cleared so that onResume does not reopen the welcome dialog over the automatic login.
		mShowFullScreen = false;

		String lastToken = mPrefsManager.loadMgToken();
		// A saved token wins over everything else; a null or empty token falls through to the
		// Smartlock path.
		if (lastToken != null && lastToken.length() > 0){
			// do login
			NLog.d(KTag, "Authenticate account");
			mAccountMgr.doAuthenticatePlayNowToken(lastToken, mPrefsManager.loadLoginSource());
		}else{
			//load smartlock credentials
			NLog.d(KTag, "retrieveSmartlockCredentials()");
			// Simulates a failed Smartlock retrieval, so onCredentialRetrieved goes straight to
			// its fallback: stored shared accounts, then the play-now token, then a new play-now
			// login.
			onCredentialRetrieved(TError.KErrGeneral, null, Constants.KMgSmartlockRetrieveRequestCode);
		}
	}

	//section AccountManagerListener

	@Override
	public void onSuccess(TError aError, String aMessage, final SMember aMember) {
		NLog.d(KTag, "onSuccess() called");
		// A temporary guest from line must still verify, so the registration dialog opens in
		// verify-line mode instead of the result being returned.
		if (aMember.getLoginSource().equals("line") && aMember.isTemporaryGuest() == true) {
			openRegistrationDialog(Constants.KMgVerifyLineRequestCode);
		}else {
			finishWelcomeActivity();
		}
	}

	@Override
	public void onFailed(TError aError, String aMessage) {
		NLog.d(KTag, "onFailed() called. Error: "+ aError.Number() + ".\n Message: " + aMessage);
		hideLoadingDialog();
		if (aError == TError.KErrPermissionDenied) {
			// Reopens the login dialog for the account last passed to doLoginAccount (null if
			// none). Its exitOnBack follows mDoLoginAccount, so an automatic single-account login
			// can end the activity.
			openMGLoginDialog(mAccount, mDoLoginAccount);

		} else if (aError == TError.KErrGeneral) {
			// During automatic login a general error offers a retry that reruns doAutomaticLogin;
			// for other request codes it falls through to the plain status dialog below.
			if (mRequestCode == Constants.KMgAutomaticLoginRequestCode) {
				StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(this, getString(SdkUtils.msgRetryConnect), false);
				statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
					@Override
					public void onOK() {
						doAutomaticLogin();
					}
				});
				statusDialog.showDialog(getFragmentManager());
				return ;
			}
		}
		else if (aError == TError.KErrAbort || aError == TError.KErrNotFound){
			NLog.d(KTag, "aError: " + aError + " - KMgSmartlockRetrieveRequestCode");
			openWelcomeDialog();
			return;
		}

		// Any error not handled above, including a general error outside automatic login, shows
		// the manager's message.
		SdkUtils.showStatusDialog(this, aMessage, false);
	}

	@Override
	public void onBindFacebookFailed(TError aError, String aMessage) {
		NLog.d(KTag, "onBindFacebookFailed() called. Error: "+ aError.Number() + ".\n Message: " + aMessage);
		hideLoadingDialog();
		StatusDialogFragment statusDialog = null;
		// Already-exists errors show the server's message; every other error shows the generic
		// bind-failed text. Either way, OK leads to email verification.
		if (aError == TError.KErrAlreadyExists){
			statusDialog = StatusDialogFragment.newInstance(this, aMessage, false);
		}
		else{
			statusDialog = StatusDialogFragment.newInstance(this, getString(SdkUtils.msgFbBindFailed), false);
		}
		statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
			@Override
			public void onOK() {
				//trying to verify id
				openRegistrationDialog(Constants.KMgVerifyPlayNowRequestCode);
			}
		});
		statusDialog.showDialog(getFragmentManager());
	}

	@Override
	public void onGetSecretQuestion(TError aError, String aEmail, ArrayList<SSecretQuestion> aSecretQuestionList) {
		hideLoadingDialog();
		// If a forgot-password dialog is already tracked, it is refreshed with the questions;
		// otherwise a new one opens with them.
		openForgetPasswordDialog(aEmail, aSecretQuestionList);
	}

	@Override
	public void onResetSuccess(TError aError, String aMessage) {
		hideLoadingDialog();
		// go back to login
		openMGLoginDialog();
		SdkUtils.showStatusDialog(this, aMessage, false);
	}

	@Override
	public void onCredentialDeleted(TError aError, Credential aCredential) {
		NLog.d(KTag, "onCredentialDeleted() called");
	}

	@Override
	public void onCredentialRetrieved(TError aError, Credential aCredential,
									  int aRequestCode) {
		NLog.d(KTag, "onCredentialRetrieved() called");
		// Only retrieve and store request codes are handled; other codes are only logged.
		if(aRequestCode == Constants.KMgSmartlockRetrieveRequestCode){
			//retrieve credential success
			if (aError == TError.KErrNone){
				//result is success
				NLog.d(KTag, "Login with smartlock credentials");
				// The credential's password field is sent as the login value, with smartlock as
				// the source.
				mAccountMgr.doAuthenticatePlatformLogin(aCredential.getPassword(), "smartlock");
			}else{
				// check if account already registered
				mAccounts = mSharedSettingsMgr.loadSharedAccount(true);
				if (mAccounts != null && mAccounts.size() > 0) {
					// With exactly one stored account, the loop below runs once and logs that
					// account in without asking.
					if (mAccounts.size() == 1) {
						// single account found, do automatic authenticate
						NLog.d(KTag, "Automatic Authenticate");
						mDoLoginAccount = true;
						for (SAccount account : mAccounts) {
							doLoginAccount(account);
						}
					}
					else{
						// more than one account found, do login manually
						NLog.d(KTag, "Found more than 2 account already registered. Open normal login.");
						// With several accounts, the user must choose; mShowFullScreen lets
						// onResume bring the welcome dialog back.
						mShowFullScreen = true;
						openWelcomeDialog();
					}
				} else{
					// Without storage read access, the last play-now token from preferences is
					// tried before a new play-now account is created.
					if (! SdkUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
						String playNowToken = mPrefsManager.loadPlayNowToken();
						if (playNowToken != null && playNowToken.length() > 0) {
							NLog.d(KTag, "Play now token available");
							mAccountMgr.doAuthenticatePlayNowToken(playNowToken, Constants.KLoginPlayNow);
							return;
						}
					}
					// no account found, do automatic register play now
					NLog.d(KTag, "Automatic Register Play Now");
					// Reached when no account is stored and no usable preference token exists.
					mAccountMgr.doPlayNowLogin(true);
				}
			}
		}else if(aRequestCode == Constants.KMgSmartlockStoreRequestCode
				&& aError == TError.KErrNone){
			// The id is read and discarded, so a successful store request has no effect here.
			aCredential.getId();
		}
	}

	@Override
	public void onCredentialStored(TError aError, Credential aCredential) {
		NLog.d(KTag, "onCredentialStored() called");
		// Storing a credential counts as the end of login, whatever aError is.
		finishWelcomeActivity();
	}

	@Override
	public void onBackPressed() {
		// disallow back button while the full screen welcome dialog is shown
		NLog.d(KTag, "onBackPressed() Called");
		// The full-screen welcome dialog has no way back, so the press is swallowed.
		if (mIsFullScreen && mOpenedDialog instanceof WelcomeDialogFragment){
			// cannot back
		}
		else {
			if (mUpdateCredentialsMode) {
				// just ask for abandon
				confirmAbandonUpdateCredentials();
			} else {
				super.onBackPressed();
				// Pending account tasks are cancelled so that no callback reaches this activity
				// after it finishes.
				mAccountMgr.cancelAllTask();

				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	private void finishWelcomeActivity(){
		// Cancels any remaining tasks before returning the saved last member as RESULT_OK.
		mAccountMgr.cancelAllTask();
		Intent i = MgSdkIntentFactory.GetLoginResultIntent(mPrefsManager.loadLastMember());
		setResult(RESULT_OK, i);
		hideLoadingDialog();
		// The toast fills the welcome text with the last saved full name.
		SdkUtils.showTopToast(this, String.format(getString(SdkUtils.msgWelcomeUsername), mPrefsManager.loadLastFullname()));
		finish();
	}

	private void dismissOpenedDialog(){
		NLog.d(KTag, "dismissOpenedDialog() called.");
		if (mOpenedDialog != null) {
			NLog.d(KTag, "mIsFullScreen: " + mIsFullScreen + ", mOpenedDialog: " + String.valueOf(mOpenedDialog.getClass()));
			// A full-screen welcome dialog is never removed, so later dialogs are shown above it.
			// commitAllowingStateLoss lets the removal go ahead even after the state has been
			// saved.
			if (mIsFullScreen == false || ! (mOpenedDialog instanceof WelcomeDialogFragment)) {
				getFragmentManager().beginTransaction().remove(mOpenedDialog).commitAllowingStateLoss();
			}
		}
	}

	private void confirmAbandonUpdateCredentials(){
		String message = getString(SdkUtils.msgCancelUpdateVerifyId);
		ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(this, message);
		confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
			@Override
			public void onOK() {
				//do nothing
			}
			@Override
			public void onCancel() {
				// Cancel finishes without calling setResult, so the caller gets the activity's
				// default result.
				finish();
			}
		});
		confirmDialog.showDialog(getFragmentManager());
	}

	private void openWelcomeDialog(){
		hideLoadingDialog();

		// Skips a second welcome dialog when the tracked dialog already is one.
		if (isDialogAlreadyOpened(mOpenedDialog, "WelcomeDialogFragment")) return;

		final WelcomeDialogFragment popupDialog = WelcomeDialogFragment.newInstance(this, mFlags, mIsFullScreen);
		popupDialog.setClickHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//handle onClick
				mPrefsManager.saveIsLoginFromPlayNow(false);
				if (v == popupDialog.getBtnMgLogin()) {
					openMGLoginDialog();
				} else if (v == popupDialog.getBtnFbLogin()) {
					showLoadingDialog(getString(SdkUtils.msgConnectingToFb), true);
					mAccountMgr.doFBLogin();
				} else if (v == popupDialog.getBtnGpLogin()) {
					showLoadingDialog(getString(SdkUtils.msgConnectingToGoogle), true);
					mAccountMgr.doGPLogin();
				} else if (v == popupDialog.getBtnLineLogin()) {
					// While line permissions are being requested, login waits for
					// onRequestPermissionsResult, which starts it when they are granted.
					if ( RaltatecAndroidSdk.getInstance(RaltatecWelcomeActivity.this).askingForLinePermissions(RaltatecWelcomeActivity.this) == false ){
						showLoadingDialog(getString(SdkUtils.msgConnectingToLine), true);
						mAccountMgr.doLineLogin( RaltatecWelcomeActivity.this );
					}
				} else if (v == popupDialog.getBtnPlayNow()) {
					String playNowToken = mPrefsManager.loadPlayNowToken();
					// Order of tries: a saved play-now token, then the stored account list, then a
					// new play-now login. openAccountListDialog returns false when no list is
					// shown.
					if (playNowToken != null && !playNowToken.isEmpty()){
						showConnectingToPlatformDialog(false);
						mAccountMgr.doAuthenticatePlayNowToken(playNowToken, Constants.KLoginPlayNow);
					} else if (! openAccountListDialog(true)){
						showConnectingToPlatformDialog(false);
						if (! SdkUtils.isPermissionGranted(RaltatecWelcomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
							NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
							if (playNowToken != null && playNowToken.length() > 0) {
								NLog.d(KTag, "Play now token available");
								mAccountMgr.doAuthenticatePlayNowToken(playNowToken, Constants.KLoginPlayNow);
								return;
							}
						}
						mAccountMgr.doPlayNowLogin(false);
					}
				} else if (v == popupDialog.getTxtContactSupport()) {
					openContactSupportWebView(false);
				}
			}
		});
		// Dismissing the welcome dialog ends the activity with RESULT_CANCELED.
		popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
			@Override
			public void onDismiss() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// The previous dialog is removed before the new one is shown, and the new one is recorded
		// only after it is shown.
		dismissOpenedDialog();

		popupDialog.showDialog(getFragmentManager());
		mOpenedDialog = popupDialog;
	}

	private void openMGLoginDialog(){
		openMGLoginDialog(null, false);
	}

	private void openMGLoginDialog(SAccount aAccount, boolean exitOnBack){
		// Does nothing if a login dialog is already tracked, so a repeated permission-denied
		// failure does not stack dialogs.
		if (isDialogAlreadyOpened(mOpenedDialog, "RaltatecLoginDialogFragment")) return;

		final RaltatecLoginDialogFragment popupDialog = RaltatecLoginDialogFragment.newInstance(this, aAccount, exitOnBack);
		popupDialog.setClickHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//handle onClick
				if (v == popupDialog.getBtnLogin()){
					String uname = popupDialog.getUsername();
					String pwd = popupDialog.getPassword();
					// Both fields must be non-empty before any request is sent.
					if (uname.isEmpty() || pwd.isEmpty()){
						SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString( SdkUtils.msgBlankUsernamePassword ), false);
					}
					else{
						showConnectingToPlatformDialog(false);
						// A dialog opened for a stored account authenticates with that account's
						// token and source, not with the typed password.
						if (popupDialog.getFromAccountList())
						{
							mAccountMgr.doAuthenticatePlatformLogin(aAccount.getToken(), aAccount.getLoginSource());
						}
						else
						{
							mAccountMgr.doLoginPlatform(uname, pwd);
						}

					}
				}
				else if (v == popupDialog.getBtnLoginRegistration()){
					// registration opened from the login dialog
					openRegistrationDialog(Constants.KMgRegisterAccountRequestCode);
				}
				else if (v == popupDialog.getBtnAccountList()) {
					openAccountListDialog(false);
				}
				else if (v == popupDialog.getTxtForgotPassword()){
					openForgetPasswordDialog();
				}
			}
		});
		popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
			@Override
			public void onDismiss() {

				// After an automatic single-account login, closing the login dialog cancels the
				// whole activity; otherwise the user goes back to the welcome dialog.
				if (mRequestCode == Constants.KMgAutomaticLoginRequestCode && mDoLoginAccount){
					setResult(RESULT_CANCELED);
					finish();
				} else
				{

					openWelcomeDialog();
				}
			}
		});

		dismissOpenedDialog();
		popupDialog.showDialog(getFragmentManager());

		mOpenedDialog = popupDialog;
	}

	private void openForgetPasswordDialog(){
		openForgetPasswordDialog(null, null);
	}

	private void openForgetPasswordDialog(String aEmail, ArrayList<SSecretQuestion> aQuestionList){
		// Reusing the open dialog keeps the email the user typed while the secret questions load
		// into it.
		if (isDialogAlreadyOpened(mOpenedDialog, "ForgotPasswordDialogFragment")) {
			ForgotPasswordDialogFragment popupDialog = (ForgotPasswordDialogFragment)mOpenedDialog;
			popupDialog.refreshView(aEmail, aQuestionList);
		}
		else {
			final ForgotPasswordDialogFragment popupDialog = ForgotPasswordDialogFragment.newInstance(this, aEmail, aQuestionList);
			popupDialog.setClickHandler(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//handle onClick
					if (v == popupDialog.getSubmitButton()) {
						String email = popupDialog.getEmail();
						// An empty email is checked first, then its format with the platform email
						// pattern; only a valid address sends the reset request.
						if (email.isEmpty()) {
							SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblPleaseEnterAnEmail), false);
						} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
							SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblEmailIsNotValid), false);
						} else {
							showConnectingToPlatformDialog(false);
							// The secret question id and answer are sent as they come from the
							// dialog, which may have no questions yet.
							mAccountMgr.doResetPassword(email, popupDialog.getSecretQuestionId(), popupDialog.getSecretQuestionAnswer());
						}
					}
				}
			});
			popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
				@Override
				public void onDismiss() {
					// Leaving forgot-password always returns to the login dialog.
					openMGLoginDialog();
				}
			});

			dismissOpenedDialog();
			popupDialog.showDialog(getFragmentManager());

			mOpenedDialog = popupDialog;
		}
	}

	private void openRegistrationDialog(final int aViewMode) {
		if (isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) return;

		final RegistrationDialogFragment popupDialog = RegistrationDialogFragment.newInstance(this, aViewMode);
		popupDialog.setClickHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//handle onClick
				if (v == popupDialog.getBtnCompleteRegistration()) {
					String uname = popupDialog.getUsername();
					String pwd = popupDialog.getPassword();
					String pwdConf = popupDialog.getPasswordConf();
					String email = popupDialog.getEmail();
					// The email format is checked before the empty-field check, so an empty email
					// reports an invalid email, not missing fields.
					if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
						SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblEmailIsNotValid), false);
					} else if (uname.isEmpty() || pwd.isEmpty() || pwdConf.isEmpty() || email.isEmpty()) {
						SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblAllFieldsRequired), false);
					} else if (pwd.compareTo(pwdConf) != 0) {
						SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblPasswordDoNotMatch), false);
					} else {
						// Both verify modes update the current account's credentials; any other
						// mode registers a new account.
						showConnectingToPlatformDialog(true);
						// verify id modes update the existing credentials
						if (aViewMode == Constants.KMgVerifyPlayNowRequestCode
								|| aViewMode == Constants.KMgVerifyLineRequestCode) {
							mAccountMgr.doUpdateCredentials(uname, pwd, email);

						} else {
							mAccountMgr.doPlatformRegistration(uname, pwd, email);
						}
					}
				} else if (v == popupDialog.getBtnEula()) {
					//show EULA for registration
					String eulaUrl = MgSdkOkHttp3RequestFactory.getInstance(RaltatecWelcomeActivity.this).getEULAWebUrl(getPlatform());
					// The EULA opens as a web view, and the registration dialog stays tracked.
					launchWebviewActivity(eulaUrl, Constants.KMgWebViewRequestCode, null);

				}
			}
		});
		popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
			@Override
			public void onDismiss() {
				NLog.d(KTag, "dismiss was called. index: " + aViewMode);
				// Register mode goes back to login; update-credentials mode cancels the activity;
				// any other mode returns to the welcome dialog.
				if (aViewMode == Constants.KMgRegisterAccountRequestCode) {
					// go back to login dialog
					openMGLoginDialog();
				} else if (mUpdateCredentialsMode) {
					NLog.d(KTag, "is update credentials mode. Finish immediately");
					// go finish immediately
					setResult(RESULT_CANCELED);
					finish();
				} else {
					openWelcomeDialog();
				}
			}
		});

		dismissOpenedDialog();
		popupDialog.showDialog(getFragmentManager());

		mOpenedDialog = popupDialog;
	}

	private void openUserProfileWebView(){
		if (isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) return;

		String token = SharedPreferencesManager.getInstance(this).loadMgToken();
		// Without a saved token the profile cannot be opened, so a status dialog is shown and no
		// web view is launched.
		if (token == null || token.length() <= 0){
			NLog.d(KTag, "token is null");
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgInvalidToken), true);
			return;
		}
		else{
			NLog.d(KTag, "token is available");
		}
		String url = MgSdkOkHttp3RequestFactory.getInstance(this).getUserProfileWebUrl(getPlatform(), token);
		NLog.d( KTag, "Launching member profile view - url: " + url);

		dismissOpenedDialog();

		// Closing the profile web view finishes the activity, and no result is set here.
		launchWebviewActivity(url, Constants.KMgWebViewRequestCode, new BaseDialogFragment.MGDialogFragmentListener() {
			@Override
			public void onDismiss() {
				finish();
			}
		});
	}

	private void openContactSupportWebView(final boolean aFromActivity){
		if (isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) return;

		String token = SharedPreferencesManager.getInstance(this).loadMgToken();
		// An empty token is turned into null before the support URL is built.
		if (token.length() == 0) token = null;
		String url = MgSdkOkHttp3RequestFactory.getInstance(this).getContactSupportWebUrl(getPlatform(), token);
		NLog.d( KTag, "Launching support webview - url: " + url);

		dismissOpenedDialog();

		launchWebviewActivity(url, new BaseDialogFragment.MGDialogFragmentListener() {
			@Override
			public void onDismiss() {
				// When opened straight from the request code, closing finishes the activity; when
				// opened from the welcome dialog, it returns there.
				if (aFromActivity) {
					finish();
				} else {
					openWelcomeDialog();
				}
			}
		});
	}

	private void openTopupHistoryWebView(final boolean aFromActivity){
		if (isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) return;

		String token = SharedPreferencesManager.getInstance(this).loadMgToken();
		// Same token handling as the support view: an empty token becomes null.
		if (token.length() == 0) token = null;
		String url = MgSdkOkHttp3RequestFactory.getInstance(this).getTopupHistoryWebUrl(getPlatform(), token);
		NLog.d( KTag, "Launching topup history webview - url: " + url);

		dismissOpenedDialog();

		launchWebviewActivity(url, new BaseDialogFragment.MGDialogFragmentListener() {
			@Override
			public void onDismiss() {
				// Same closing rule as the support web view, decided by aFromActivity.
				if (aFromActivity) {
					finish();
				} else {
					openWelcomeDialog();
				}
			}
		});
	}

	/**
	 * Returns true only when a new list dialog was shown. It returns false when the dialog is
	 * already tracked or no shared accounts are stored, and callers then use their own fallback.
	 */
	private boolean openAccountListDialog(final boolean aPlayNow) {
		boolean opened = false;
		NLog.d(KTag, "Open Account List Dialog");
		if (! isDialogAlreadyOpened(mOpenedDialog, "AccountListDialogFragment")) {

			mAccounts = mSharedSettingsMgr.loadSharedAccount(true);
			if (mAccounts != null && mAccounts.size() > 0) {

				final AccountListDialogFragment popupDialog = AccountListDialogFragment.newInstance(this, aPlayNow);
				popupDialog.setClickHandler(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//handle onClick
						if (v == popupDialog.getBtnCreateNewAccount()){
							// Create-new-account always starts a fresh play-now login, whichever
							// mode the list was opened in.
							showConnectingToPlatformDialog(true);
							mAccountMgr.doPlayNowLogin(true);
						}
					}
				});
				popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
					@Override
					public void onDismiss() {
						// The list returns to the dialog it came from: welcome for play-now,
						// otherwise login.
						if (aPlayNow)
							openWelcomeDialog();
						else
							openMGLoginDialog();
					}
				});

				// The adapter reports taps through this activity, so choosing or deleting an
				// account calls doLoginAccount or doDeleteAccount.
				mAccountAdapterList = new AccountListAdapter(this, mAccounts);
				mAccountAdapterList.setAccountListAdapterListener(this);
				popupDialog.setGvAccountListAdapter(mAccountAdapterList);

				dismissOpenedDialog();
				popupDialog.showDialog(getFragmentManager());

				mOpenedDialog = popupDialog;

				opened = true;
			}
		}
		return opened;
	}

	@Override
	public void doLoginAccount(SAccount account) {
		NLog.d(KTag, "doLoginAccount(SAccount) called");
		// Stored before the null check, so onFailed can reopen login for this account, or with
		// null.
		mAccount = account;
		if (account == null){
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
		}else {
			mPrefsManager.saveIsLoginFromPlayNow(account.isPlayNowAccount());
			String loginSource = account.getLoginSource();
			String lineAppId = ManifestData.getLineAppId(this);
			NLog.d(KTag, "username: " + account.getUsername() + ", loginSource: " + loginSource);
			// Line login needs both a line source and a configured line app id; otherwise a line
			// account falls to the token branches below.
			if (loginSource != null && loginSource.equals("line")
					&& lineAppId != null && !lineAppId.isEmpty()) {
				if ( RaltatecAndroidSdk.getInstance(this).askingForLinePermissions(this) == false ){
					showLoadingDialog(getString(SdkUtils.msgConnectingToLine), true);
					mAccountMgr.doLineLogin( this );
				}
				else{
					// This message appears while permission is being requested; a later grant
					// still starts line login through onRequestPermissionsResult.
					SdkUtils.showStatusDialog(this, getString(SdkUtils.msgPermissionsNeeded), false);
				}
			} else if (account.isPlayNowAccount()) {
				showConnectingToPlatformDialog(true);
				mAccountMgr.doAuthenticatePlayNowToken(account.getToken(), account.getLoginSource());
			} else {
				showConnectingToPlatformDialog(true);
				mAccountMgr.doAuthenticatePlatformLogin(account.getToken(), account.getLoginSource());
			}

		}
	}

	public void savePlayNowToken(String aToken, boolean aIsTemporaryGuest){
		// The token goes into preferences only while external storage write is not granted; with
		// the permission, an empty string is saved instead.
		if (! SdkUtils.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			NLog.d(KTag, "savePlayNowToken true");
			mPrefsManager.savePlayNowToken(aToken);
		}
		else{
			// Write external storage granted, just save an empty string
			NLog.d(KTag, "savePlayNowToken with empty String");
			mPrefsManager.savePlayNowToken("");
		}
		// The temporary-guest flag is saved in both cases.
		mPrefsManager.savePlayNowIsTemporaryGuest(aIsTemporaryGuest);

	}


	@Override
	public void doDeleteAccount(AccountListAdapter adapter, final SAccount account) {
		NLog.d(KTag, "doDeleteAccount(SAccount) called, mAccounts.size(): " + mAccounts.size());
		if (account == null){
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
		} else {
			ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(this,
					String.format(getString(SdkUtils.msgRemoveAccount), account.getUsername()));

			confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
				@Override
				public void onOK() {
					// On confirm, the account is removed from shared settings and from the
					// in-memory list, and the grid is then redrawn.
					mSharedSettingsMgr.removeSharedAccount(account);
					mAccounts.remove(account);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onCancel() {
				}
			});
			confirmDialog.showDialog(getFragmentManager());
		}
	}



	@Override
	protected void onResume() {
		NLog.d(KTag, "onResume() called");

		super.onResume();

		// Reports this screen to the SDK event tracker on every resume.
		RaltatecAndroidSdk.getInstance(this).events().onResume(this, KTag);

		// Only a full-screen welcome flow that is not in an automatic single-account login reopens
		// its dialog here.
		if (mIsFullScreen && mDoLoginAccount == false && mShowFullScreen == true){
			NLog.d(KTag, "onResume, isFullScreen: " + "true" +", trying to re-open the welcome dialog");
			openWelcomeDialog();
			// Passes the current configuration to onConfigurationChanged right after reopening the
			// dialog.
			onConfigurationChanged(this.getResources().getConfiguration());
		}
	}

	@Override
    public void onSaveInstanceState(Bundle aBundle) {
		NLog.d(KTag, "onSaveInstanceState()");
    	super.onSaveInstanceState(aBundle);
    }

	@Override
	public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {

		// request code of the line permissions
		if (aRequestCode == Constants.KMgLinePermissionsRequestCode) {
			boolean result = RaltatecAndroidSdk.getInstance(this).onRequestPermissionsResult( aRequestCode, aPermissions, aGrantResults, this, true, getString(SdkUtils.msgPermissionsNeeded));
			// A true result starts the line login that was held back while permissions were
			// requested.
			if (result) {
				showLoadingDialog(getString(SdkUtils.msgConnectingToLine), true);
				mAccountMgr.doLineLogin( this );
			}
		}
		else {
			// Every other request code, granted or not, goes on to the initialization UI that
			// onInitComplete held back while storage permissions were being asked for.
			openInitializationUI();
		}
	}
}
