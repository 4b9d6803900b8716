/*
 * Supplies a common base for SDK activities: on creation it hides the title bar, then configure
 * reads the modal-mode flag from the launching intent's extras and the SDK platform from the
 * manifest. It tracks one loading dialog fragment, shown and hidden by posting to the UI thread so
 * callers on any thread can use it, and offers overloads that open a web view dialog with GET or
 * POST settings. User name, full name and token are read lazily from shared preferences and cached
 * in fields. Each lifecycle callback runs the framework's handling first, then forwards the
 * activity to the SDK's event handler.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.LoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;

/*
 * Base of all fragment activity.
 * Handle loading dialog and other common function
 */
public class BaseFragmentActivity extends FragmentActivity {

	private static final String KTag	= "FragmentActivity";
	
	/**
	 * The single loading dialog this activity tracks; each show call replaces it with a new
	 * instance.
	 */
	private LoadingDialogFragment mLoadingDialog;
	/**
	 * True when the launching intent asked for modal mode, in which back presses are ignored;
	 * configure sets it to false before reading extras, so it is non-null after onCreate.
	 */
	private Boolean mModalMode;
	private SupportedPlatforms.Platform mPlatform;
	
	private String mUsername;
	private String mFullname;
	private String mMgToken;
	
	/**
	 * Set in configure; the three lazy getters dereference it, so they must not be called before
	 * onCreate has run.
	 */
	protected SharedPreferencesManager mPrefsManager;
	
	/**
	 * Returns the cached user name, reloading it from preferences whenever the cache is null or
	 * empty, so an empty stored value is looked up again on every call.
	 */
	protected String getUsername() { 

		if (mUsername == null || mUsername.length() == 0)
		{
			mUsername = mPrefsManager.loadLastUsername();
		}
		return mUsername;
	}

	/**
	 * Same lazy pattern as getUsername, backed by the last stored full name.
	 */
	protected String getFullname() { 

		if (mFullname == null || mFullname.length() == 0)
		{
			mFullname = mPrefsManager.loadLastFullname();
		}
		return mFullname; 
	}

	/**
	 * Same lazy pattern, backed by the stored token.
	 */
	protected String getMgToken() { 

		if (mMgToken == null || mMgToken.length() == 0)
		{
			mMgToken = mPrefsManager.loadMgToken();
		}
		return mMgToken;
	}

	/**
	 * Called from onCreate. A missing intent, missing extras or missing modal key all leave modal
	 * mode false; the platform is then always taken from the manifest, whatever the extras held.
	 */
	protected void configure()
	{
		mPrefsManager = SharedPreferencesManager.getInstance(this);
		
		mModalMode = false;
		mPlatform = null;
		
		Intent i = getIntent();
		if (i != null)
		{
			Bundle b = i.getExtras();
			if (b != null)
			{
				// Extract veriables from intent's extras

				// Check modal mode. This is the mode where the user can't press backbutton 
				if (b.containsKey("id.co.raltatec.android.sdk.modalMode"))
				{
					mModalMode = b.getBoolean("id.co.raltatec.android.sdk.modalMode");
				}
			}
		}
		
		// Get SDK Platform from manifest
		mPlatform = ManifestData.getPlatform(this);
		
		// mModalMode cannot be null here because it was assigned earlier in configure.
		NLog.d(KTag, String.format("Configured base activity: modal mode: %s  platform: %s"
				, mModalMode.toString(), SdkUtils.getPlatformName(this)));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses should call
		// setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		configure();
	}

	/**
	 * Returns KErrInUse and changes nothing when a dialog is showing and interruption is not
	 * allowed; otherwise it dismisses any existing dialog, showing or not, then creates, shows and
	 * stores a new one and returns KErrNone. Example: with a dialog showing and aInterruptIfExists
	 * false, the old message stays on screen.
	 */
	private TError showLoadingDialogPrivate(String aMessage, boolean aInterruptIfExists)
	{
		if (mLoadingDialog != null && mLoadingDialog.getDialog() != null)
		{
			if (mLoadingDialog.getDialog().isShowing() && !aInterruptIfExists)
			{
				return TError.KErrInUse;
			}
			else if (mLoadingDialog.getDialog().isShowing() && aInterruptIfExists)
			{
				mLoadingDialog.dismissAllowingStateLoss();
			}
			else
			{
				mLoadingDialog.dismissAllowingStateLoss();
			}
		}
		
		mLoadingDialog =  LoadingDialogFragment.newInstance(BaseFragmentActivity.this, aMessage);
		mLoadingDialog.showDialog(getFragmentManager());
		mLoadingDialog.setInterruptIfExist(aInterruptIfExists);
		
		return TError.KErrNone;
	}
	
	/**
	 * Posts to the UI thread, so the result of the private method is dropped and the caller cannot
	 * tell whether a new dialog appeared.
	 */
	protected void showLoadingDialog(final String aMessage, final boolean aInterruptIfExists)
	{
		runOnUiThread(new Runnable(){
			
			@Override
			public void run()
			{
				showLoadingDialogPrivate(aMessage, aInterruptIfExists);
			}
		});
	}
	
		
	protected void showConnectingToPlatformDialog(boolean aInterruptIfExists) {
		// The string resource is a format pattern whose argument is the platform's display name.
		String s = String.format(getString(SdkUtils.msgConnectingToRaltatec), SdkUtils.getPlatformName(this));
		showLoadingDialog(s, aInterruptIfExists);
	}

	/**
	 * Uses a state-loss-tolerant commit so removal also works after onSaveInstanceState; any
	 * exception is ignored. The field keeps its reference, so a later show call still dismisses it
	 * before creating a new dialog.
	 */
	private void hideLoadingDialogPrivate()
	{
		if (mLoadingDialog != null)
		{
			try
			{
				getFragmentManager().beginTransaction().remove(mLoadingDialog).commitAllowingStateLoss();
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	protected void hideLoadingDialog()
	{
		runOnUiThread(new Runnable(){
			
			@Override
			public void run()
			{
				hideLoadingDialogPrivate();
			}
		});
	}
	
	/**
	 * Builds a web view dialog fragment from the request code, method, URL, cache flag and post
	 * data, attaches the listener and shows it on the framework fragment manager; it returns at
	 * once and results arrive through the listener.
	 */
	protected void launchWebviewActivity(String aUrl,
			int aHttpMethod, byte[] aPostData, boolean aEnableCache,
			int aRequestCode, BaseDialogFragment.MGDialogFragmentListener aListener) {
		
		WebViewDialogFragment msgBox = WebViewDialogFragment.newInstance(
				BaseFragmentActivity.this, 
				aRequestCode, 
				aHttpMethod, 
				aUrl, 
				aEnableCache, 
				aPostData);
		
		msgBox.setListener(aListener);
		msgBox.showDialog(getFragmentManager());
	}
	
	protected void launchWebviewActivity(String url, BaseDialogFragment.MGDialogFragmentListener aListener)
	{
		// Shorthand for a GET with no post data, cache on and the plain web view request code.
		launchWebviewActivity(
				url, 
				Constants.KHttpMethodGet, 
				null, 
				true, 
				Constants.KMgWebViewRequestCode, 
				aListener);
	}
	
	/**
	 * GET with no post data and cache on, like the two-argument form, but with the caller's
	 * request code.
	 */
	protected void launchWebviewActivity(String url, int aRequestCode, BaseDialogFragment.MGDialogFragmentListener aListener)
	{
		launchWebviewActivity(
				url, 
				Constants.KHttpMethodGet, 
				null, 
				true, 
				aRequestCode, 
				aListener);
	}
	
	public void launchWebviewActivity(String url, 	byte[] postData, int aRequestCode, BaseDialogFragment.MGDialogFragmentListener aListener) {
		
		// Uses POST with the post data and cache off.
		launchWebviewActivity(url, Constants.KHttpMethodPost, postData, false, aRequestCode, aListener);
	}
	
	protected SupportedPlatforms.Platform getPlatform()
	{
		return mPlatform;
	}
	
	@Override 
	public void onBackPressed() {
		
		// Unboxes the flag; only when modal mode is false does the default back handling run.
		if (mModalMode != true)
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * True only when the dialog is non-null and its tag equals aTag; aTag must not be null since
	 * equals is called on it.
	 */
	protected boolean isDialogAlreadyOpened(DialogFragment aOpenedDialog, String aTag)
	{
		return (aOpenedDialog != null && aTag.equals(aOpenedDialog.getTag()));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Forwarding happens after the super call, so the SDK sees the activity already started.
		RaltatecAndroidSdk
		.getInstance(this)
		.events()
		.onStart(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		RaltatecAndroidSdk
		.getInstance(this)
		.events()
		.onRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		RaltatecAndroidSdk
		.getInstance(this)
		.events()
		.onNewIntent(this, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		NLog.d(KTag, "onSaveInstanceState()");
		
		// Framework state is written first, then the SDK adds its own entries to the same bundle.
		super.onSaveInstanceState(outState);
		
		RaltatecAndroidSdk
		.getInstance(this)
		.events()
		.onSaveInstanceState(this, outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		RaltatecAndroidSdk
		.getInstance(this)
		.events()
		.onPause(this);
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		
		RaltatecAndroidSdk
		.getInstance(this)
		.events()
		.onStop(this);
	}
}
