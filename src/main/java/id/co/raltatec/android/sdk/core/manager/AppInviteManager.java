/*
 * Runs app invites for a game. It fetches invite details from the game server and shows the
 * Facebook AppInviteDialog, captures a referral promo code from an inbound or deferred App Link
 * into preferences, and later posts that code back to the server to register the invite. One
 * shared instance holds the latest Activity passed to getInstance, and the requests, dialogs and
 * result callbacks use it. Completion of an invite is recorded both as a preference flag and as a
 * per-product game setting, and doRegisterAppInviteEvent reads one or the other depending on the
 * storage permission. The host Activity must forward onActivityResult so the dialog callback of
 * doAppinvite can fire.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SGameSetting;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AppInvitesResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;

import java.util.ArrayList;

import okhttp3.Call;

public class AppInviteManager {

	private static final String KTag = "AppInviteManager";

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static AppInviteManager mInstance = null;
	/**
	 * Overwritten by every getInstance call, so callbacks of requests still in flight use
	 * whichever Activity was passed last.
	 */
	private Activity mActivity;
	/**
	 * Null until doAppinvite shows its dialog; each such call replaces it with a new manager.
	 */
	private CallbackManager mCallbackManager;

	private SharedPreferencesManager mPrefsManager;
	private SharedSettingsManager mSharedSettingsMgr;

	/**
	 * Each request's Call is appended here; the shown code never removes entries.
	 */
	private ArrayList<Call> mCallList;

	/**
	 * The first call builds the preference managers from aActivity; later calls keep those
	 * managers and only swap the Activity.
	 */
	public static AppInviteManager getInstance(Activity aActivity) {
		if (mInstance == null) {
			mInstance = new AppInviteManager(aActivity);
		}
		// Reassigned even when the instance already exists, so dialogs attach to the caller's
		// current Activity.
		mInstance.mActivity = aActivity;

		return mInstance;
	}

	private AppInviteManager(Activity aActivity) {
		mPrefsManager = SharedPreferencesManager.getInstance(aActivity);
		mSharedSettingsMgr = SharedSettingsManager.getInstance(aActivity);
		mCallList = new ArrayList<Call>();
	}

	/**
	 * Registers the app invite event on the Raltatec server.
	 *
	 * @param aServerId Last Server ID saved
	 * @param aCharId Character ID, can be null
	 * @param aPromoCode Promotion Code from referral
	 */
	private void registerAppInviteEvent(final String aMemberId, final String aServerId,
			final String aCharId, final String aPromoCode, final String aToken,
			final String aSerialNumber) {
		// The request runs asynchronously and its outcome is handled only in OnOkComplete. On
		// failure nothing is shown to the user; it is only logged.
		Call call = MgSdkOkHttp3RequestFactory.getInstance(mActivity)
				.postRegisterAppInviteEventRequestPckg(aServerId, aCharId,
						aPromoCode, aToken, aSerialNumber,
						new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
							@Override
							public void OnOkComplete(int aStatusCode,
													 byte[] aResponse) {
								NLog.d(KTag, "OnOkComplete - start");

								// A non-null status means the HTTP result failed validation.
								String status = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
								if(status != null) {
									NLog.e(KTag, "status not valid");
									return;
								}

								MgBaseResponse regResponse = MgSdkResponseParser
										.ToResponse(aResponse, MgBaseResponse.class);
								if (regResponse == null) {
									NLog.e(KTag, "regResponse==null");
								} else {
									NLog.d(
											KTag,
											"doRegisterAppInviteEvent::OnComplete - error: "
													+ regResponse.getError());
									NLog.d(
											KTag,
											"doRegisterAppInviteEvent::OnComplete - message: "
													+ regResponse.getMessage());

									NLog.d(
											KTag,
											"doRegisterAppInviteEvent::OnComplete - additional_error_code: "
													+ regResponse.getErrorCode());

									int err = regResponse.getError();
									// A failure whose additional error code is negative is treated
									// as final and cleared just like success. A non-negative code
									// leaves the promo code and the done markers untouched, so the
									// next doRegisterAppInviteEvent posts again. Example: error 1
									// with code -3 clears; error 1 with code 5 keeps.
									if (err != TError.KErrNone.Number()){
										// clear the promo code on negative additional error codes
										if(regResponse.getErrorCode() < 0) {
											mPrefsManager.saveAppInvitePromotionCode("");
											// don't register the invite event again
											mPrefsManager.saveDoneInvite(true);
											// Also marks the per-product game setting, which is
											// the store read when the storage permission is
											// granted.
											mSharedSettingsMgr.saveGameSetting(new SGameSetting(
													ManifestData.getProductId(mActivity), true));
										}
										NLog.e(KTag,
												"doRegisterAppInviteEvent::error");
									} else {
										// clear the promo code on success
										mPrefsManager.saveAppInvitePromotionCode("");
										// don't register the invite event again
										mPrefsManager.saveDoneInvite(true);
										// Success writes the same three markers as the
										// negative-code failure path.
										mSharedSettingsMgr.saveGameSetting(new SGameSetting(
												ManifestData.getProductId(mActivity), true));
									}

								}
							}
						});
		mCallList.add(call);
	}

	/**
	 * This method will query the event details to Raltatec Game Server
     * Afterwards it will show Facebook AppInviteDialog with the link and image
     * returned from the server
	 *
	 * @param aCharId Character ID, can be null
	 * @param aListener Listener to report the status of the invite
	 */
	public void doAppinvite(String aCharId, final AppInviteListener aListener) {
		NLog.d(KTag, "doAppInvite() Called");

		// The token and the last server ID come from preferences and are not checked here.
		final String token = mPrefsManager.loadMgToken();
		final Long serverId = mPrefsManager.loadLastServerId();

		String platformName = SdkUtils.getPlatformName(mActivity);
		String message = String
				.format(mActivity.getString(SdkUtils.msgConnectingToRaltatec),
						platformName);
		// The blocking loading dialog is hidden first thing in the callback, so it closes on every
		// outcome.
		SdkUtils.showLoadingDialog(mActivity, message, false);

		Call call = MgSdkOkHttp3RequestFactory.getInstance(mActivity)
				.postAppInviteDataRequestPckg(serverId,
						aCharId, token, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode,
											 byte[] aResponse) {
						NLog.d(KTag, "OnOkComplete - start");

						SdkUtils.hideLoadingDialog(mActivity);

						String status = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
						if(status != null) {
							NLog.e(KTag, "status not valid");

							// Shows the validator's own message text.
							SdkUtils.showStatusDialog(mActivity, status, false);
							return;
						}

						AppInvitesResponse res = MgSdkResponseParser
								.ToResponse(aResponse, AppInvitesResponse.class);
						if (res == null) {
							NLog.e(KTag, "regResponse==null");
							SdkUtils.showStatusDialog(mActivity,
									mActivity.getString(SdkUtils.lblCantReadMessage),
									false);
						} else {
							NLog.d(KTag, "doAppinvite::OnComplete - error: "
									+ res.getError());
							NLog.d(KTag, "doAppinvite::OnComplete - message: "
									+ res.getMessage());

							NLog.d(
									KTag,
									"doAppinvite::OnComplete - additional_error_code: "
											+ res.getErrorCode());

							int err = res.getError();
							if (err == TError.KErrNone.Number()) {
								
								// The description defaults to the game name from the manifest and
								// is replaced only by a non-empty server promotion message. For
								// example, a null or empty message leaves the game name.
								String promotionDescription = ManifestData
 										.getGameName(mActivity);
 
 								if (res.getPromotionMessage() != null
 										&& !res.getPromotionMessage()
 												.isEmpty()) {
 									promotionDescription = res
 											.getPromotionMessage();
 								}

								// When the dialog cannot be shown, nothing further happens and
								// aListener is never called.
								if (AppInviteDialog.canShow()) {
									AppInviteContent content = new AppInviteContent.Builder()
											.setApplinkUrl(
													res.getAppLinkUrl())
											.setPreviewImageUrl(
													res.getPreviewImageUrl())

											.setPromotionDetails(
													promotionDescription,
													res.getPromoCode())
											.build();

									// The done markers are written before the user acts on the
									// dialog, so a later cancel or error still leaves them set.
									mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));
									// don't register the invite event again
									mPrefsManager.saveDoneInvite(true);

									AppInviteDialog dialog = new AppInviteDialog(
											mActivity);

									// A fresh manager per dialog; onActivityResult forwards only
									// to the most recent one.
									mCallbackManager = CallbackManager.Factory
											.create();
									// The request code ties the dialog's activity result to this
									// callback through mCallbackManager.
									dialog.registerCallback(mCallbackManager,
											new FacebookCallback<AppInviteDialog.Result>() {

												@Override
												public void onSuccess(
														AppInviteDialog.Result result) {
													NLog.d(KTag,
															"Invite Success");

													// The result bundle is only logged, not passed on to
													// the listener.
													Bundle data = result
															.getData();
													for (String key : data
															.keySet()) {
														Object value = data
																.get(key);

														NLog.d(
																KTag,
																"key: " + key
																		+ ", value: " + value);
													}

													// The listener is optional; success reports KErrNone
													// with an empty message.
													if (aListener != null)
														aListener
																.onFinished(
																		TError.KErrNone,
																		"");
												}

												@Override
												public void onError(
														FacebookException error) {
													NLog.d(KTag,
															"Invite Error");

													// Any Facebook error is reported as KErrGeneral.
													if (aListener != null)
														aListener
																.onFinished(
																		TError.KErrGeneral,
																		"");
												}

												@Override
												public void onCancel() {
													NLog.d(KTag,
															"Invite Canceled");

													// A cancel is reported separately as KErrCancel, so
													// callers can tell it apart from a failure.
													if (aListener != null)
														aListener
																.onFinished(
																		TError.KErrCancel,
																		"");
												}

											}, Constants.KMgFacebookAppInvitesRequestCode);
									dialog.show(content);
								}
							} else {
								// The main error code is checked first, then the additional codes
								// -101 and -102. For example, KErrUnknown with additional code
								// -101 shows the server error message, because the first branch
								// wins.
								if (err == TError.KErrUnknown.Number()) {
									SdkUtils.showStatusDialog(mActivity,
											mActivity.getString(SdkUtils.msgErrorServer),
											false);
								} else if (res.getErrorCode() == -101) {
									SdkUtils.showStatusDialog(mActivity,
											mActivity.getString(SdkUtils.msgPasswordChanged),
											false);
								} else if (res.getErrorCode() == -102) {
									SdkUtils.showStatusDialog(mActivity,
											mActivity.getString(SdkUtils.msgSignatureTimeout),
											false);
								} else {
									SdkUtils.showStatusDialog(mActivity,
											mActivity.getString(SdkUtils.msgUnknownProblem),
											false);
								}

							}
						}
					}
				});

		mCallList.add(call);
	}

	/**
	 * Shows the dialog straight from caller-supplied values without a server call, using aMemberId
	 * as the promo code. No callback is registered, so the outcome is not reported.
	 */
	public void doAppInvite(final String appLinkUrl,
                            final String previewImageUrl,
                            final String aPromoMessage, final String aMemberId,
                            final String aServerId, final String aCharId) {
		NLog.d(KTag, "doAppInvite() Called");

		final String promoCode = aMemberId;
		String promotionDescription = aPromoMessage;

		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(appLinkUrl)
					.setPreviewImageUrl(previewImageUrl)

					.setPromotionDetails(promotionDescription, promoCode)
					.build();

			// Only the game setting is marked here; the preference flag is left as it was.
			mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));
			AppInviteDialog.show(mActivity, content);
		}

	}

	/**
	 * This method will handle Fb AppLinks
	 */
	public void doHandleAppInviteIncomingLinks() {
		NLog.d(KTag, "doHandleAppInviteIncomingLinks Called");

		// Initializes the SDK on demand so the App Link calls below work even if the host did not
		// initialize it.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(mActivity);
		}

		// Non-null only when the Activity was launched from an App Link.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mActivity,
				mActivity.getIntent());

		if (targetUrl != null) {
			NLog.i(KTag, "App Link Target URL: " + targetUrl.toString());

			// The code comes from the "referral" query parameter; for example, a target URL ending
			// in ?referral=ABC stores ABC.
			String promoCode = targetUrl.getQueryParameter("referral");
			if (promoCode != null && !promoCode.isEmpty()) {
				NLog.i(KTag, "promoCode: " + promoCode);

				// Kept in preferences until doRegisterAppInviteEvent posts it.
				mPrefsManager.saveAppInvitePromotionCode(promoCode);

			} else {
				NLog.i(KTag, "promoCode is null");
			}
		} else {
			Log.i(KTag, "fetchDeferredAppLinkData... ");

			// The deferred case is asynchronous, so the promo code may be stored after this method
			// has returned.
			AppLinkData.fetchDeferredAppLinkData(mActivity,
					new AppLinkData.CompletionHandler() {

						@Override
						public void onDeferredAppLinkDataFetched(
								AppLinkData appLinkData) {
							NLog.i(KTag, "onDeferredAppLinkDataFetched... ");

							if (appLinkData != null) {
								Uri targetUrl = appLinkData.getTargetUri();

								NLog.i(KTag, "App Link Target URL: "
										+ targetUrl.toString());

								// Here the code comes from the deferred link data, not from a URL
								// parameter.
								String promoCode = appLinkData
										.getPromotionCode();
								if (promoCode != null && !promoCode.isEmpty()) {
									NLog.i(KTag, "promoCode: " + promoCode);

									mPrefsManager
											.saveAppInvitePromotionCode(promoCode);
								} else {
									NLog.i(KTag, "promoCode is null");
								}
							} else {
								NLog.i(KTag, "appLinkData is null");
							}
						}

					});

		}
	}

	/**
	 * Registers the app invite event on the server, unless an invite
	 * has already been done.
	 *
	 * @param aCharId Character ID, can be null
	 */
	public void doRegisterAppInviteEvent(String aCharId) {

		// The permission decides which done marker is consulted: the preference flag when storage
		// reading is denied, otherwise the game setting keyed by product ID.
		if (!SdkUtils.isPermissionGranted(mActivity, "android.permission.READ_EXTERNAL_STORAGE")) {
			NLog.d(KTag, "READ_EXTERNAL_STORAGE denied, so use Shared Preferences instead");
			boolean doneInvite = mPrefsManager.hasDoneInvites();

			if (doneInvite) {
				NLog.d(KTag, "Has done invites.");

				return;
			}
		} else {
			SGameSetting gameSetting = mSharedSettingsMgr
					.getGameSettingFromProductId(ManifestData.getProductId(mActivity));

			// A missing game setting counts as not done, so the registration proceeds.
			if (gameSetting != null && gameSetting.hasDoneInvites()) {
				NLog.d(KTag, "Has done invites.");

				return;
			}
		}

		// The numeric IDs are sent as strings, and the device serial comes from Build.SERIAL.
		final String serverId = Long.toString(mPrefsManager.loadLastServerId());
		final String memberId = Long.toString(mPrefsManager.loadLastUserId());

        final String token = mPrefsManager.loadMgToken();
        final String serialNumber = Build.SERIAL;
        // Whatever promo code was last stored is sent, whether from an inbound link, a deferred
        // link or testInitAppInvite.
        String promoCode = mPrefsManager.loadAppInvitePromotionCode();

        registerAppInviteEvent(memberId, serverId, aCharId, promoCode, token, serialNumber);
	}

	/**
	 * Makes the same request as doAppinvite with no character ID. It also stores the returned
	 * promo code locally, does not write the done markers and registers no dialog callback.
	 */
	public void testInitAppInvite() {
		NLog.d(KTag, "doAppInvite() Called");

		final String token = mPrefsManager.loadMgToken();
		final long serverId = mPrefsManager.loadLastServerId();

		String platformName = SdkUtils.getPlatformName(mActivity);
		String message = String
				.format(mActivity.getString(SdkUtils.msgConnectingToRaltatec),
						platformName);
		SdkUtils.showLoadingDialog(mActivity, message, false);

		Call call = MgSdkOkHttp3RequestFactory.getInstance(mActivity)
				.postAppInviteDataRequestPckg(serverId,
						null, token, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode,
											 byte[] aResponse) {
						NLog.d(KTag, "OnOkComplete - start");

						SdkUtils.hideLoadingDialog(mActivity);

						String status = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
						if(status != null) {
							NLog.e(KTag, "status not valid");

							SdkUtils.showStatusDialog(mActivity, status, false);
							return;
						}

						AppInvitesResponse res = MgSdkResponseParser
								.ToResponse(aResponse, AppInvitesResponse.class);
						if (res == null) {
							NLog.e(KTag, "regResponse==null");
							SdkUtils.showStatusDialog(mActivity,
									mActivity.getString(SdkUtils.lblCantReadMessage),
									false);
						} else {
							NLog.d(KTag, "doAppinvite::OnComplete - error: "
									+ res.getError());
							NLog.d(KTag, "doAppinvite::OnComplete - message: "
									+ res.getMessage());
							NLog.d(
									KTag,
									"doAppinvite::OnComplete - additional_error_code: "
											+ res.getErrorCode());

							int err = res.getError();
							if (err == TError.KErrNone.Number()) {
								
								String promotionDescription = ManifestData
 										.getGameName(mActivity);
										 
 								if (res.getPromotionMessage() != null
 										&& !res.getPromotionMessage()
 												.isEmpty()) {
 									promotionDescription = res
 											.getPromotionMessage();
 								}

								NLog.d(KTag, "Saving test promo code: " + res.getPromoCode());

								// Saved so testRegisterAppInvite can post a code without a real
								// inbound link.
								mPrefsManager.saveAppInvitePromotionCode(res.getPromoCode());

								if (AppInviteDialog.canShow()) {
									AppInviteContent content = new AppInviteContent.Builder()
											.setApplinkUrl(
													res.getAppLinkUrl())
											.setPreviewImageUrl(
													res.getPreviewImageUrl())

											.setPromotionDetails(
													promotionDescription,
													res.getPromoCode())
											.build();

									AppInviteDialog.show(mActivity, content);
								}
							} else {
								if (err == TError.KErrUnknown.Number()) {
									SdkUtils.showStatusDialog(mActivity,
											mActivity.getString(SdkUtils.msgErrorServer),
											false);
								} else if (res.getErrorCode() == -101) {
									SdkUtils.showStatusDialog(mActivity,
											mActivity.getString(SdkUtils.msgPasswordChanged),
											false);
								} else if (res.getErrorCode() == -102) {
									SdkUtils.showStatusDialog(mActivity,
											mActivity.getString(SdkUtils.msgSignatureTimeout),
											false);
								} else {
									SdkUtils.showStatusDialog(mActivity,
											mActivity.getString(SdkUtils.msgUnknownProblem),
											false);
								}

							}
						}
					}
				});

		mCallList.add(call);
	}

	/**
	 * Posts the registration directly, skipping the done checks of doRegisterAppInviteEvent and
	 * sending a null character ID.
	 */
	public void testRegisterAppInvite() {
		final String serverId = Long.toString(mPrefsManager.loadLastServerId());
		final String memberId = Long.toString(mPrefsManager.loadLastUserId());
		final String charId = null;

        final String token = mPrefsManager.loadMgToken();
        final String serialNumber = Build.SERIAL;
        String promoCode = mPrefsManager.loadAppInvitePromotionCode();

        registerAppInviteEvent(memberId, serverId, charId, promoCode, token, serialNumber);
	}

	/**
	 * Must be called from the host Activity's onActivityResult; until doAppinvite has created
	 * mCallbackManager, results are dropped.
	 */
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		if (mCallbackManager != null)
			mCallbackManager.onActivityResult(aRequestCode, aResultCode, aData);
	}
}
