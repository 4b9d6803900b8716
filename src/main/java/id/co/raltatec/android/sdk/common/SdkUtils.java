/*
 * Static helpers for an Android SDK. At class load they resolve string, drawable and view resource
 * ids by name through ViewUtil and keep them as int constants. At run time they show alert, status
 * and loading dialogs and custom toasts, convert bitmaps and save or load them in internal
 * storage, fetch bitmaps over HTTP, parse query strings, and read Gson-encoded achievement and
 * leaderboard lists from string resources. The status and loading dialog entry points post their
 * work with runOnUiThread and fall back to a bottom toast when showing the dialog throws.
 * Loading-dialog show and hide calls both look up the fragment through
 * StaticLoadingDialogFragment.getInstance(), so they work on whatever instance that holds.
 */
package id.co.raltatec.android.sdk.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SAchievementList;
import id.co.raltatec.android.sdk.core.model.SLeaderboardList;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.component.MgRoundedDrawable;
import id.co.raltatec.android.sdk.ui.dialogfragment.StaticLoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Holds only static members and the nested AlertType, so callers use it without creating an
 * instance.
 */
public final class SdkUtils
{
	private final static String KTag = "SdkUtils";

	/**
	 * Chooses only the dialog title in displayAlertDialog: getAlertDialogTitle maps each value to
	 * the lblInfo, lblWarning or lblError string.
	 */
	public enum AlertType
	{
		INFO,
		WARNING,
		ERROR
	}

	// Message id from variables
	public static final int msgWrongUsernameOrPassword = ViewUtil.getStringId("mg_wrong_password");
	/**
	 * Every id in this block is computed once, when SdkUtils is first initialized, by looking up
	 * the resource name through ViewUtil. A new message therefore needs a string resource with the
	 * matching name and a constant here.
	 */
	public static final int msgBlankUsernamePassword = ViewUtil.getStringId("mg_blank_username_and_password");
	public static final int msgUsernameNotExist = ViewUtil.getStringId("mg_username_not_exist");
	public static final int msgErrorServer = ViewUtil.getStringId("mg_error_from_server");
	public static final int msgConnectingToRaltatec = ViewUtil.getStringId("mg_connecting_to_platform");

	public static final int msgConnecting = ViewUtil.getStringId("mg_connecting");
	public static final int msgUnknownProblem  = ViewUtil.getStringId("mg_unknown_problem");
	public static final int msgEmailAlreadyUsed = ViewUtil.getStringId("mg_email_already_used");
	public static final int msgInvalidToken = ViewUtil.getStringId("mg_invalid_token");
	public static final int msgNoServerAvailable = ViewUtil.getStringId("mg_no_server_available");
	public static final int msgFailAccessServer = ViewUtil.getStringId("mg_fail_access_server");
	public static final int msgExpiredToken = ViewUtil.getStringId("mg_expired_token");

	public static final int msgServerNotSelected = ViewUtil.getStringId("mg_server_not_selected");
	public static final int msgTransNotFound = ViewUtil.getStringId("mg_trans_not_found");
	public static final int msgTransCancelled = ViewUtil.getStringId("mg_trans_cancelled");
	public static final int msgTransInvalid = ViewUtil.getStringId("mg_trans_invalid");
	public static final int msgTransVerifyFail = ViewUtil.getStringId("mg_trans_verification_failed");
	public static final int msgCantExecTrans = ViewUtil.getStringId("mg_cant_exec_trans");
	public static final int msgNoTopupOptions = ViewUtil.getStringId("mg_no_topup_options");
	public static final int msgAppNoOpPerm = ViewUtil.getStringId("mg_app_no_op_perm");
	public static final int msgUnrecognizedResponse = ViewUtil.getStringId("mg_unrecognized_response");

	public static final int msgConnectingToFb = ViewUtil.getStringId("mg_connect_fb");
	public static final int msgConnectingToGoogle = ViewUtil.getStringId("mg_connect_google");
	public static final int msgConnectingToLine = ViewUtil.getStringId("mg_connect_line");

	public static final int msgFailConnectFb = ViewUtil.getStringId("mg_facebook_connect_fail");
	public static final int msgFailConnectGoogle = ViewUtil.getStringId("mg_google_connect_fail");
	public static final int msgFailConnectLine = ViewUtil.getStringId("mg_line_connect_fail");
	public static final int msgMethodNotSupported = ViewUtil.getStringId("mg_method_not_supported");

	public static final int msgLogoutConfirm = ViewUtil.getStringId("mg_logout_confirm");

	public static final int msgUpdateRequired = ViewUtil.getStringId("mg_update_required");
	public static final int msgUpdateAvailable = ViewUtil.getStringId("mg_update_available");
	public static final int msgLaunchError = ViewUtil.getStringId("mg_topup_external_error");
	public static final int msgCancelUpdateVerifyId = ViewUtil.getStringId("mg_cancel_update_credentials");
	public static final int msgProcessingPendingTxn = ViewUtil.getStringId("mg_processing_pending_txn");
	public static final int msgTransactionFailedDefault = ViewUtil.getStringId("mg_transaction_failed_default");

	public static final int msgTopupThankyou = ViewUtil.getStringId("mg_topup_thankyou");
	public static final int msgEulaLink = ViewUtil.getStringId("mg_eula_link");

	public static final int msgRemoveAccount = ViewUtil.getStringId("mg_remove_account");
	public static final int msgSendMail = ViewUtil.getStringId("mg_send_mail");
	public static final int msgCloseApplication = ViewUtil.getStringId("mg_close_application");

	public static final int msgPermissionsNeeded = ViewUtil.getStringId("mg_permissions_needed");

	public static final int msgRatingMessage = ViewUtil.getStringId("mg_rating_message");
	public static final int msgRatingMessageFinish = ViewUtil.getStringId("mg_rating_message_finish");

	public static final int msgRetryConnect = ViewUtil.getStringId("mg_retry_connect");

	public static final int msgPasswordChanged = ViewUtil.getStringId("mg_password_changed");
	public static final int msgWelcomeUsername = ViewUtil.getStringId("mg_welcome_username");

	public static final int msgFbBindFailed = ViewUtil.getStringId("mg_fb_bind_failed");

	public static final int msgSdkVersionId = ViewUtil.getStringId("mg_sdk_version");
	public static final int msgGameVersionId = ViewUtil.getStringId("mg_game_version");

	public static final int msgAskingStoragePermissions = ViewUtil.getStringId("mg_asking_storage_permissions");
	public static final int msgAskingPhonePermissions = ViewUtil.getStringId("mg_asking_phone_permissions");

	public static final int msgFailedToConnectPleaseTryAgain = ViewUtil.getStringId("mg_failed_to_connect_please_try_again");

	public static final int msgSignatureTimeout = ViewUtil.getStringId("mg_signature_timeout");

	public static final int msgPhoneNumberRequired = ViewUtil.getStringId("mg_phone_number_required");

	public static final int msgAccountSuspended = ViewUtil.getStringId("mg_account_has_been_suspended");

	public static final int msgWebviewActionSmsOpenQuestion = ViewUtil.getStringId("mg_webview_action_sms_open_question");
	public static final int msgWebviewActionSmsFailedDefault = ViewUtil.getStringId("mg_webview_action_sms_failed_default");
	public static final int msgWebviewActionSmsFailed = ViewUtil.getStringId("mg_webview_action_sms_failed");

	// Label id from variables
	public static final int lblSuccessfulResetPassword = ViewUtil.getStringId("label_successful_reset_password");
	public static final int lblCantSaveLoginStatus = ViewUtil.getStringId("label_cant_save_login_status");
	public static final int lblCantSaveLoginStatus2 = ViewUtil.getStringId("label_cant_save_login_status2");
	public static final int lblWaitThirdPartyStr = ViewUtil.getStringId("label_waiting_third_party");
	public static final int lblTxnSuccessStr = ViewUtil.getStringId("label_transaction_success");
	public static final int lblConnectionProblem = ViewUtil.getStringId("label_problem_with_connection");
	public static final int lblCantReadMessage = ViewUtil.getStringId("label_cant_read_a_message_from_server");
	public static final int lblPleaseEnterAnEmail = ViewUtil.getStringId("label_please_enter_an_email");
	public static final int lblEmailIsNotValid = ViewUtil.getStringId("label_email_is_not_valid");
	public static final int lblAllFieldsRequired = ViewUtil.getStringId("label_all_fields_required");
	public static final int lblPasswordDoNotMatch = ViewUtil.getStringId("label_password_do_not_match");
	public static final int lblUsernameAlreadyExist = ViewUtil.getStringId("label_username_already_exist");
	public static final int lblUsernameOrPasswordTooShort = ViewUtil.getStringId("label_username_or_password_too_short");
	public static final int lblUsernameOrPasswordTooLong = ViewUtil.getStringId("label_username_or_password_too_long");
	public static final int lblUsernameOrPasswordNotAllowed = ViewUtil.getStringId("label_username_or_password_not_allowed");

	// Action button id from variables
	public static final int lblInfo = ViewUtil.getStringId("label_info");
	/**
	 * lblInfo, lblWarning and lblError supply the three alert titles, and lblOK labels the single
	 * button of displayAlertDialog.
	 */
	public static final int lblWarning = ViewUtil.getStringId("label_warning");
	public static final int lblError = ViewUtil.getStringId("label_error");
	public static final int lblOK = ViewUtil.getStringId("action_ok");
	public static final int lblClose = ViewUtil.getStringId("action_close");
	public static final int lblPurchaseSuccess = ViewUtil.getStringId("label_purchase_success");
	public static final int lblRaltatecLogin = ViewUtil.getStringId("action_platform_login");
	public static final int lblRegisterAccount = ViewUtil.getStringId("label_register_mg_account");
	public static final int lblUpdateVerify = ViewUtil.getStringId("label_update_verify");
	public static final int lblUpdate = ViewUtil.getStringId("action_update");
	public static final int lblWelcomeFullname = ViewUtil.getStringId("label_welcome_fullname");
	public static final int lblWelcomeUsername = ViewUtil.getStringId("label_id");
	public static final int lblPlatformAccount = ViewUtil.getStringId("label_my_account");
	public static final int lblNeedTopupVerification = ViewUtil.getStringId("label_need_topup_verification");
	public static final int lblSigninGPGS = ViewUtil.getStringId("label_signin_gpgs");
	public static final int lblSignoutGPGS = ViewUtil.getStringId("label_signout_gpgs");
	public static final int actLogin = ViewUtil.getStringId("action_login");

	public static final int mgReloginConfirm = ViewUtil.getStringId("mg_relogin_confirm");

	public static final int pbWebViewProgressbarId = ViewUtil.getDrawableId("pb_webview_progress_bar");

	/**
	 * Decoded as a bitmap in showToast and wrapped in MgRoundedDrawable to form the toast
	 * background.
	 */
	public static final int imgBgDialog = ViewUtil.getDrawableId("bg_dialog");
	public static final int bgDrawerShadowId = ViewUtil.getDrawableId("drawer_shadow");

	/**
	 * View ids inside the toast_welcome layout. showToast alone uses them to find the background,
	 * icon and text views.
	 */
	private static final int mLlToastBackground = ViewUtil.getId("llToastBackground");
	private static final int mImgToastPlatform = ViewUtil.getId("imgToastPlatform");
	private static final int mTxtToastWelcome = ViewUtil.getId("txtToastWelcome");

	public static final int mgGpgsAchievementLevel = ViewUtil.getStringId("mg_gpgs_achievement_level");
	public static final int mgGpgsAchievementVip = ViewUtil.getStringId("mg_gpgs_achievement_vip");
	public static final int mgGpgsLeaderboard = ViewUtil.getStringId("mg_gpgs_leaderboard");

	/**
	 * The default label falls through to INFO, so every non-null type assigns a string and the
	 * empty initial value is always replaced. A null aType throws NullPointerException, because
	 * switching on a null enum does.
	 */
	private static String getAlertDialogTitle(final Activity aActivity, final AlertType aType)
	{
		String result = "";

		switch (aType)
		{
		default:
		case INFO:
			result = aActivity.getString(lblInfo);
			break;

		case WARNING:
			result = aActivity.getString(lblWarning);
			break;

		case ERROR:
			result = aActivity.getString(lblError);
			break;
		}
		
		return result;
	}
	
	private final static Class<?> mResourceClass = R.class;
	
	/**
	 * Unlike the status and loading helpers, this does not post to the UI thread, so the caller
	 * must already be on it. Example: ERROR with aExitActivityOnOK true gives the lblError title
	 * and one neutral lblOK button, and pressing it closes both the dialog and the activity.
	 */
	public static void displayAlertDialog(final Activity aActivity, final AlertType aType, final String aMessage,
			final boolean aExitActivityOnOK)
	{
		final String result = getAlertDialogTitle(aActivity, aType);
		final String okStr = aActivity.getString(lblOK);
		final AlertDialog alertDialog = new AlertDialog.Builder(aActivity).create();

		alertDialog.setTitle(result);
		alertDialog.setMessage(aMessage);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, okStr, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Dismissing first means the dialog window is not left attached to an activity
				// that finish() is tearing down.
				dialog.dismiss();
				if (aExitActivityOnOK)
					aActivity.finish();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * The inner try runs later on the UI thread, so only it can catch failures from building or
	 * showing StatusDialogFragment. The outer catches cover only the runOnUiThread call itself.
	 * Either path logs the error and shows aMessage as a bottom toast instead.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void showStatusDialog(final Activity aActivity, final String aMessage,
			final boolean aExitActivityWhenClicked)
	{
		try
		{
			aActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(aActivity,
								aMessage, aExitActivityWhenClicked);
						statusDialog.showDialog(aActivity.getFragmentManager());
					}
					catch (Exception ex)
					{
						NLog.e(KTag, ex.getMessage());
						showBelowToast(aActivity, aMessage);
					}
				}
			});
		}
		catch (NoSuchMethodError ex)
		{
			NLog.e(KTag, "API Below 17 error. aActivity.isDestroyed() could not be called");
			// We show toast instead of dialog
			showBelowToast(aActivity, aMessage);
		}
		catch (Exception ex)
		{
			//We show toast instead of dialog
			NLog.e(KTag, ex.getMessage());
			showBelowToast(aActivity, aMessage);
		}
	};
	
	/**
	 * Returns null when the response may be used, or a localized error message when it may not.
	 * Only negative status codes and a null body are rejected. Example: (-1, data) gives the retry
	 * message, and (200, null) gives the same message. (500, data) returns null after logging the
	 * body, so HTTP error codes must be judged by the caller.
	 */
	public static String validateResponse(Context mContext, int aStatusCode, byte[] aResponse)
		{
			String result = null;
			
			if (aStatusCode < 0)
			{
				NLog.e(KTag, "Invalid HTTP status code: " + aStatusCode);
				result = mContext.getString(msgFailedToConnectPleaseTryAgain);
			}
			else if (aResponse == null)
			{
				NLog.e(KTag, "HTTP response content is empty");
				result = mContext.getString(msgFailedToConnectPleaseTryAgain);
			}
			else
			{
				// Decodes the bytes with the platform default charset, for logging only.
				NLog.d(KTag, "Response body: " + new String(aResponse));
			}
			
			return result;
		}

	/**
	 * The permission is checked twice, once to build the log line and once for the result. Only
	 * PERMISSION_GRANTED counts as true, so any denied result returns false.
	 */
	public static boolean isPermissionGranted(Context aContext, String aPermission)
	{
		NLog.d(KTag, new StringBuilder("permission ").append(aPermission)
				.append(" is ").append((PermissionChecker.checkSelfPermission(aContext,
						aPermission) == PermissionChecker.PERMISSION_GRANTED) ? "granted" : "denied").toString());
		return (PermissionChecker.checkSelfPermission(aContext, aPermission) == PermissionChecker.PERMISSION_GRANTED);
	}

	/**
	 * Starts the settings screen with startActivityForResult, so the caller's onActivityResult
	 * receives aRequestCode when the user returns. From API 9 the standard details action is used
	 * with a "package:" URI. Older levels open the InstalledAppDetails component directly and pass
	 * the package name as an extra.
	 */
	public static void openApplicationDetails(Activity mActivity, int aRequestCode)
	{
		// Open the application details settings screen
		Intent intent = new Intent();
		int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) { // 2.3 and above
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
			intent.setData(uri);
		} else { // below 2.3
			// API 8 reads the package from the "pkg" extra, and earlier levels read it from the
			// other key.
			final String appPkgName = (apiLevel == 8 ? "pkg"
					: "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, mActivity.getPackageName());
		}
		mActivity.startActivityForResult(intent, aRequestCode);
	}

	/**
	 * For a BitmapDrawable that has a bitmap, the drawable's own bitmap is returned, not a new
	 * one. Any other drawable is painted onto a new ARGB_8888 bitmap of its intrinsic size. If the
	 * size is not positive (for example a ColorDrawable reports -1), a 1x1 bitmap holding the
	 * single colour is used. A null drawable throws at getIntrinsicWidth.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable)
	{
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if(bitmapDrawable.getBitmap() != null)
				return bitmapDrawable.getBitmap();
		}

		if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap
		else
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// draw() paints only inside the bounds, so they must match the canvas. This also leaves
		// the caller's drawable with these bounds.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * A null image returns KErrNotFound without touching storage. Otherwise the bitmap is encoded
	 * as PNG, which is lossless, so the quality of 100 has no effect. The bytes go to NFileUtils,
	 * and its TError is returned unchanged.
	 */
	public static TError saveImageToInternal(Context aContext, Bitmap aImg, String aFilename)
	{
		TError err;

		if (aImg == null) {
			err = TError.KErrNotFound;
		} else {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			aImg.compress(Bitmap.CompressFormat.PNG, 100, stream);

			byte[] byteArray = stream.toByteArray();

			err = NFileUtils.SaveByteArrayToInternal(aContext, byteArray, aFilename);
		}
		return err;
	}

	/**
	 * Returns null when no bytes are loaded. BitmapFactory also returns null when the bytes are
	 * not a decodable image.
	 */
	public static Bitmap getImageBitmapFromFile(Context aContext, String aFilename)
	{
		byte[] byteArray = NFileUtils.LoadByteArrayFromInternal(aContext, aFilename);

		return (byteArray == null) ? null : BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

	/**
	 * Builds a same-size ARGB_8888 copy whose corners outside the rounded rectangle stay
	 * transparent. The CLAMP shader paints the source pixels through the rounded-rect path. The
	 * radius is pixels on both axes. Example: a 100x100 bitmap with pixels 50 becomes a circle,
	 * and pixels 0 gives a plain copy.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final float roundPx = pixels;

		BitmapShader shader;
		shader = new BitmapShader (bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);

		RectF rect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(rect, roundPx, roundPx, paint);

		return output;
	}

	public static boolean isFileExist(Context aContext, String aFilename)
	{
		return NFileUtils.IsExist(aContext, aFilename);
	}

	public static String getFileNameFromUrl(String url)
	{
		int index = url.lastIndexOf("/") + 1;
		int dotIndex = url.lastIndexOf(".");
		// A dot before the last slash belongs to a directory or host, not to the file name, so the
		// name runs to the end.
		if (dotIndex < index)
			dotIndex = url.length(); // because substring uses "not including"
		return url.substring(index, dotIndex);
	}

	/**
	 * Custom toast for universal purpose
	 *
	 * @param aContext Context used to obtain the application context
	 * @param aGravity {@link android.view.Gravity} position for the toast
	 * @param aMessage The message string to be displayed in the toast
	 * @param aDuration Toast duration is either {@link Toast#LENGTH_LONG} or {@link Toast#LENGTH_SHORT}
	 */
	public static void showToast(Context aContext, final int aGravity, final String aMessage, final int aDuration)
	{
		// Uses the application context so the toast does not hold a reference to an activity. The
		// welcome layout is inflated with no parent, given a rounded background of radius 15,
		// filled with the message, and given an icon chosen from the manifest platform key.
		Context applicationContext = aContext.getApplicationContext();

		// Inflate our custom resource
		int toastWelcomeLayoutId = ViewUtil.getLayoutId(aContext, "toast_welcome");

		LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastLayout = inflater.inflate(toastWelcomeLayoutId, null);

		// Get the views from the toast_welcome layout
		LinearLayout llToastBackground = (LinearLayout) toastLayout.findViewById(mLlToastBackground);
		TextView txtToastWelcome = (TextView) toastLayout.findViewById(mTxtToastWelcome);
		ImageView imgToastPlatform = (ImageView) toastLayout.findViewById(mImgToastPlatform);

		llToastBackground.setBackground(new MgRoundedDrawable(BitmapFactory.decodeResource(applicationContext.getResources(), imgBgDialog), 15.0f));

		txtToastWelcome.setText(aMessage);

		// The drawable name is built from the platform key. Example: key "abc" looks up
		// "ic_icon_abc_color".
		int iconPlatformColor = ViewUtil.getDrawableId(String.format("ic_icon_%s_color", ManifestData.getPlatform(applicationContext).getKey()));
		imgToastPlatform.setImageDrawable(applicationContext.getResources().getDrawable(iconPlatformColor));

		Toast toast = new Toast(applicationContext.getApplicationContext());
		// Set layout to toast
		toast.setGravity(aGravity, 0, 10);
		toast.setDuration(aDuration);
		toast.setView(toastLayout);
		toast.show();
	}

	/**
	 * The two-argument overloads default to Toast.LENGTH_SHORT, and the others pass the duration
	 * through.
	 */
	public static void showTopToast(final Context aContext, final String aMessage)
	{
		showToast(aContext, Gravity.TOP, aMessage, Toast.LENGTH_SHORT);
	}

	public static void showTopToast(final Context aContext, final String aMessage, final int aDuration)
	{
		showToast(aContext, Gravity.TOP, aMessage, aDuration);
	}

	public static void showBelowToast(final Context aContext, final String aMessage)
	{
		showToast(aContext, Gravity.BOTTOM, aMessage, Toast.LENGTH_SHORT);
	}

	public static void showBelowToast(final Context aContext, final String aMessage, final int aDuration)
	{
		showToast(aContext, Gravity.BOTTOM, aMessage, aDuration);
	}

	/**
	 * Display loading dialog
	 *
	 * @param aActivity {@link Activity} parent of the loading
	 * @param aMessage  The message string to be displayed in loading
	 * @param aInterruptIfExists  Whether a loading dialog already showing is replaced
	 */
	private static TError showLoadingDialogPrivate(Activity aActivity, String aMessage, boolean aInterruptIfExists)
	{
		// Returns KErrInUse and leaves the current dialog alone when one is showing and
		// interruption is off. In every other case where the current fragment has a dialog, that
		// fragment is dismissed before a new one is shown. When getDialog() is null, nothing is
		// dismissed before the new fragment is obtained. The returned TError is not read by
		// showLoadingDialog.
		NLog.d(KTag, "showLoadingDialogPrivate()");
		StaticLoadingDialogFragment loadingDialog = StaticLoadingDialogFragment.getInstance();
		
		if(loadingDialog != null)
		{
			NLog.d(KTag, "loadingDialog != null");
			if(loadingDialog.getDialog() != null)
			{
				NLog.d(KTag, "loadingDialog.getDialog() != null");
				if(loadingDialog.getDialog().isShowing() && !aInterruptIfExists)
				{
					NLog.d(KTag, "loadingDialog.getDialog().isShowing() && aInterruptIfExists == false");
					return TError.KErrInUse;
				}
				else if(loadingDialog.getDialog().isShowing() && aInterruptIfExists)
				{
					NLog.d(KTag, "loadingDialog.getDialog().isShowing() && aInterruptIfExists == true");
					// dismissAllowingStateLoss lets the replacement happen even after the activity
					// has saved its state, where a plain dismiss would throw.
					loadingDialog.dismissAllowingStateLoss();
				}
				else
				{
					NLog.d(KTag, "something else");
					loadingDialog.dismissAllowingStateLoss();
				}
			}
		}
		
		// The two-argument getInstance supplies the fragment that is configured and shown here,
		// carrying the interrupt flag for later calls to consult.
		loadingDialog = StaticLoadingDialogFragment.getInstance(aActivity, aMessage);
		loadingDialog.setInterruptIfExist(aInterruptIfExists);
		loadingDialog.showDialog(aActivity.getFragmentManager());
		


		return TError.KErrNone;
	}

	/**
	 * Only the runOnUiThread call is guarded here. Exceptions thrown later inside
	 * showLoadingDialogPrivate on the UI thread are not caught by this method. The catches log the
	 * error and show the message as a bottom toast.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void showLoadingDialog(final Activity aActivity,final String aMessage,final boolean aInterruptIfExists)
	{
		try
		{
			aActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showLoadingDialogPrivate(aActivity,aMessage,aInterruptIfExists);
				}
			});
		}
		catch (NoSuchMethodError ex)
		{
			NLog.e(KTag, "API Below 17 error. aActivity.isDestroyed() could not be called");
			// We show toast instead of dialog
			showBelowToast(aActivity,aMessage);
		}
		catch (Exception ex)
		{
			//We show toast instead of dialog
			NLog.e(KTag , ex.getMessage());
			showBelowToast(aActivity,aMessage);
		}
	}
	
	/**
	 * Display loading while connecting to the platform
	 */
	public static void showConnectingToPlatformDialog(final Activity aActivity ,boolean aInterruptIfExits)
	{
		// The connecting message is formatted with the platform name, which is "server" when the
		// manifest gives none. Example: a string "Connecting to %s" with no name yields
		// "Connecting to server".
		String message = String.format(aActivity.getString(SdkUtils.msgConnectingToRaltatec), SdkUtils.getPlatformName(aActivity));
		showLoadingDialog(aActivity,message,aInterruptIfExits);
	}

	/**
	 * Removes the fragment with commitAllowingStateLoss so hiding still works after
	 * onSaveInstanceState. Any exception is swallowed, so hiding when nothing is shown or the
	 * fragment is detached does nothing.
	 */
	private static void hideLoadingDialogPrivate(Activity aActivity)
	{
		NLog.d(KTag, "hideLoadingDialogPrivate()");
		StaticLoadingDialogFragment loadingDialog = StaticLoadingDialogFragment.getInstance();

		if(loadingDialog != null)
		{
			try
			{
				aActivity.getFragmentManager().beginTransaction().remove(loadingDialog).commitAllowingStateLoss();
			}
			catch (Exception e)
			{
				// Ignored
			}
		}
	}

	/**
	 * Posts the hide to the UI thread. Failures are only logged; there is no toast fallback
	 * because nothing needs to be shown.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void hideLoadingDialog (final Activity aActivity)
	{
		try
		{
			aActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					hideLoadingDialogPrivate(aActivity);
				}
			});
		}
		catch (NoSuchMethodError ex)
		{
			NLog.e(KTag, "API Below 17 error. aActivity.isDestroyed() could not be called");
		}
		catch (Exception ex)
		{
			NLog.e(KTag , ex.getMessage());
		}
	}

	/**
	 * Reads the string resource aId and parses it as an SAchievementList with Gson. Returns null
	 * for an empty string or malformed JSON. An unknown id makes getString throw
	 * Resources.NotFoundException, which is not caught here.
	 */
	public static SAchievementList getAchievements(Context mContext,int aId)
	{
		Gson gson = new Gson();
		SAchievementList achievements = null;
		String json;
		json = mContext.getString(aId);
		if(json != null && !json.isEmpty())
		{
			NLog.d(KTag, "json: " + json);

			try
			{
				achievements = gson.fromJson(json,SAchievementList.class);
			}
			catch (JsonSyntaxException e)
			{
				NLog.d(KTag, "Failed to Read json for List Achievements");
			}
		}

		return achievements;
	}

	/**
	 * Same flow as getAchievements but for SLeaderboardList: null on an empty string or malformed
	 * JSON, and an unknown resource id throws from getString.
	 */
	public static SLeaderboardList getLeaderboards(Context mContext,int aId)
	{
		Gson gson = new Gson();
		SLeaderboardList lList=null;
		String json="";
		json = mContext.getString(aId);
		if(json != null && !json.isEmpty())
		{
			NLog.d(KTag, "json: "+json);
			try
			{
				lList = gson.fromJson(json,SLeaderboardList.class);
			}
			catch (JsonSyntaxException e)
			{
				NLog.d(KTag, "Failed to Read json for List Leaderboards");
			}
		}
		return lList;
	}

	/**
	 * Falls back to "server" when the platform has no name, so formatted messages never get an
	 * empty or null placeholder.
	 */
	public static String getPlatformName(Context aContext)
	{
		String platformName = ManifestData.getPlatform(aContext).getName();

		if(platformName == null || platformName.isEmpty())
			platformName = "server";

		return platformName;
	}

	/**
	 * Finds the first key=value pair in a query without its leading '?'. Only the key is
	 * URL-decoded; the value is returned still encoded. Example for "a=1&b&c=": "a" gives "1", "b"
	 * and "c" give "", and "d" gives null. For "?a=1" the first key is "?a", so "a" is not found.
	 * A null query, or a key that cannot be decoded, returns null.
	 */
	public static String getQueryParameter(String query, String key)
	{
		String result = null;

		if (query != null)
		{
			try
			{
				key = URLDecoder.decode(key, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				Log.d("SdkUtils", "getQueryParameter:UnsupportedEncodingException");
				return result;
			}

			int queryLength = query.length();
			int searchOffset = 0;

			while (true)
			{
				// Handle keys with no value, like "?foo", which appear as an entire query key,
				// but not "?foo=", which appear as a key with an empty value.
				int ampIndex = query.indexOf('&', searchOffset);
				int end = ampIndex;
				if (end == -1)
				{
					end = queryLength;
				}

				// indexOf may find an '=' belonging to a later pair, so it is clamped to the end
				// of this pair. Example: in "b&c=3" at offset 0, '=' is at 3, past end 1, so "b"
				// has no value.
				int equalsIndex = query.indexOf('=', searchOffset);
				if (equalsIndex > end || equalsIndex == -1)
				{
					equalsIndex = end;
				}

				// Check if this key matches what we're looking for.
				if (equalsIndex - searchOffset == key.length() && query.regionMatches(searchOffset, key, 0, key.length()))
				{
					return (equalsIndex == end) ? "" : query.substring(equalsIndex + 1, end);
				}

				if (ampIndex == -1)
				{
					break;
				}
				searchOffset = ampIndex + 1;
			}

		}
		return result;
	}

	/**
	 * A blocking network call, so it must run off the main thread. There Android throws
	 * NetworkOnMainThreadException, which is not an IOException and so is not caught. Returns null
	 * on any IOException, including a malformed URL or an error status that makes getInputStream
	 * throw, and null when the stream is not a decodable image.
	 */
	public static Bitmap getBitmapFromURL(String src)
	{
		NLog.d(KTag, "getBitmapFromURL: " + src);
		Bitmap result = null;
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			result = BitmapFactory.decodeStream(input);
		}
		catch (IOException e)
		{
			// Log exception
			NLog.e(KTag, e.getLocalizedMessage());
			return null;
		}
		finally
		{
			if (connection != null)
			{
				// Runs on both the success and failure paths, so the connection is released even
				// when decoding or reading fails.
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Opens the device's SMS composer addressed to aPhone with aMessage prefilled in the
	 * "sms_body" extra; the user still sends it. The phone number is put into the URI unescaped.
	 * startActivity throws ActivityNotFoundException when no app handles smsto.
	 */
	public static void composeSmsMessage(Activity aActivity, String aPhone, String aMessage)
	{
		// -------- Send sms --------- //
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + aPhone));
		sendIntent.putExtra("sms_body", aMessage);
		aActivity.startActivity(sendIntent);
	}
}
