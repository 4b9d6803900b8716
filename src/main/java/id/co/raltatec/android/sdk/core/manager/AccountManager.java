/*
 * Runs the SDK's account flows: social sign-in with Facebook, Google+ and Line, platform
 * username/password login, guest "play now" accounts, registration, upgrading a guest's
 * credentials, password reset and Facebook binding. Most entry points record a login source in
 * mLoginSource and start an HTTP call whose Call handle is kept in mCallList. Each call's listener
 * passes the raw status and bytes to OnComplete with a task index, and that index picks the
 * matching handle* method. The handlers parse the response and map server error codes to a TError
 * plus a message. On success they store the member in preferences and the shared account store,
 * fire SDK events and notify mListener.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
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
import id.co.raltatec.android.sdk.core.net.response.MgRegistrationResponse;
import id.co.raltatec.android.sdk.core.net.response.ResetPasswordResponse;
import id.co.raltatec.android.sdk.core.net.response.SecretQuestionResponse;
import id.co.raltatec.android.sdk.ui.listener.AuthValidationListener;
import id.co.raltatec.android.social.facebook.IFbSessionObserver;
import id.co.raltatec.android.social.facebook.NFbUtils;
import id.co.raltatec.android.social.gplus.IGpObserver;
import id.co.raltatec.android.social.gplus.NGpUtils;
import id.co.raltatec.android.social.line.ILineSessionObserver;
import id.co.raltatec.android.social.line.NLineFreeUtils;
import id.co.raltatec.android.social.line.NLineUtils;

import java.security.SecureRandom;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * Singleton shared by the whole process. The values mLoginSource and mEmail are written when a
 * request starts and read when its response arrives, so a request started before an earlier one
 * completes changes how the earlier response is labelled.
 */
public class AccountManager {
	private final static String KTag = "AccountManager";
	/**
	 * Created lazily by getInstance and not cleared anywhere in this class.
	 */
	private static AccountManager mInstance;
	/**
	 * Replaced on each getInstance call. The login, event and handler code casts it to Activity,
	 * so the most recent caller must have passed an Activity for those paths to work.
	 */
	private Context mContext;
	private SharedPreferencesManager mPrefsManager;
	/**
	 * Receives all success and failure callbacks. It is only replaced when getInstance receives a
	 * non-null listener, so passing null keeps the earlier listener.
	 */
	private AccountManagerListener mListener;
	/**
	 * Email from the last doResetPassword call, handed back to the listener together with the
	 * questions once the follow-up secret-question request succeeds.
	 */
	private String mEmail;
	/**
	 * Source label set when a request starts ("facebook", "google", "line", "platform", "playnow"
	 * or a caller-supplied value). The handlers stamp it on the member and may rewrite "line" to
	 * "platform".
	 */
	private String mLoginSource;
	/**
	 * Member from the last successful login, registration or bind. The profile-picture handler
	 * reads its image URL and attaches the decoded bitmap to it.
	 */
	private SMember mMember;
	private SharedSettingsManager mSharedSettingsMgr;

	// Requests started by this object
	private ArrayList<Call> mCallList;

	// -- these constants are used for OnCompleteListeners as identification
	// that the request completes into the same OnCompleteListener

	private final static int KHttpTaskIndexAuthenticateFBLogin = 0;
	private final static int KHttpTaskIndexAuthenticateGPlusLogin = 1;
	private final static int KHttpTaskIndexAuthenticateMGLogin = 2;
	private final static int KHttpTaskIndexAuthenticatePlayNow = 3;
	private final static int KHttpTaskIndexRegisterPlayNowLogin = 4;
	/**
	 * Platform registration, guest registration and credential updates all end in
	 * handleRegisterCredentialRequest, where this index chooses what is done with the member on
	 * success.
	 */
	private final static int KHttpTaskIndexMGRegistration = 5;
	private final static int KHttpTaskIndexUpdateCredentials = 6;
	private final static int KHttpTaskIndexResetPassword = 7;
	private final static int KHttpTaskIndexGetSecretQuestion = 8;
	private final static int KHttpTaskIndexBindFacebookAccount = 9;
	/**
	 * OnComplete uses this index to keep validation failures of picture downloads away from the
	 * listener.
	 */
	private final static int KHttpTaskIndexDownloadProfilePicture = 10;
	private final static int KHttpTaskIndexBindFbAccountKit = 11;
	private final static int KHttpTaskIndexAuthenticateLineLogin = 12;

	/**
	 * Builds the instance from the application context on first use. It then stores the caller's
	 * own context in mContext on every call, while the preference and settings managers stay bound
	 * to the application context from the constructor.
	 */
	public static AccountManager getInstance(Context aContext,
			AccountManagerListener aListener) {
		if (mInstance == null) {
			mInstance = new AccountManager(
					aContext.getApplicationContext());
		}

		// Runs even for an existing instance, so later callbacks use whichever context the most
		// recent caller supplied.
		mInstance.mContext = aContext;

		if (aListener != null) {
			mInstance.mListener = aListener;
		}

		return mInstance;
	}

	/**
	 * Runs once per process. It binds the preference and shared-settings managers and starts with
	 * an empty call list.
	 */
	private AccountManager(Context aContext) {
		mPrefsManager = SharedPreferencesManager.getInstance(aContext);
		mSharedSettingsMgr = SharedSettingsManager
				.getInstance(aContext);

		mCallList = new ArrayList<Call>();
	}

	// ==== helper functions

	/**
	 * authenticate with server provided TokenID obtained from user's facebook
	 * login
	 * 
	 * @param aFbToken
	 *            the token provided from facebook login
	 */

	private void authenticateRaltatecFromFbToken(String aFbToken) {
		// Set before the request so that handleLoginRequest stamps "facebook" on the member it
		// receives.
		mLoginSource = "facebook";
		// The Call is kept for cancelAllTask. The listener only forwards status and bytes into
		// OnComplete, which validates them and routes this index to handleLoginRequest.
		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.postFbAuthenticationRequestPckg(
								aFbToken,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {
										OnComplete(KHttpTaskIndexAuthenticateFBLogin,
												aStatusCode, aResponse);
									}
								}));
	}

	/**
	 * authenticate with server provided TokenID obtained from user's google
	 * plus login
	 * 
	 * @param aGpToken
	 *            the token provided from google+ login
	 */
	private void authenticateRaltatecFromGpToken(String aGpToken) {
		// Same flow as the Facebook variant, with the source label "google" and the Google+
		// endpoint.
		mLoginSource = "google";
		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.postGpAuthenticationRequestPckg(
								aGpToken,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {
										OnComplete(KHttpTaskIndexAuthenticateGPlusLogin,
												aStatusCode, aResponse);

									}
								}));
	}


	/**
	 * authenticate with server provided TokenID obtained from user's Line
	 * login
	 * 
	 * @param aLineToken
	 *            the token provided from line login
	 */
	private void authenticateRaltatecFromLineToken(String aLineToken) {
		// Labelled "line" here. handleLoginRequest relabels the member "platform" unless the
		// server answer identifies it as a temporary guest.
		mLoginSource = "line";
		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.postLineAuthenticationRequestPckg(
								aLineToken,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {

										OnComplete(KHttpTaskIndexAuthenticateLineLogin,
												aStatusCode, aResponse);
									}
								}));
	}

	/**
	 * Registration shared by internal callers, which supply the task index. The same endpoint
	 * therefore feeds different success paths in handleRegisterCredentialRequest. It leaves
	 * mLoginSource untouched, so the caller must set it first.
	 */
	private void register(final int aHttpTask, String aUsername,
			String aPassword, String aEmail) {
		mCallList
				.add(MgSdkOkHttp3RequestFactory.getInstance(
						mContext).postRegistrationRequestPckg(aUsername,
						aPassword, aEmail,
						new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

							@Override
							public void OnOkComplete(int aStatusCode,
									byte[] aResponse) {
								// aHttpTask is final so the anonymous listener can capture it and
								// report the caller's index.
								OnComplete(aHttpTask, aStatusCode, aResponse);
							}
						}));
	}

	// ==== functions and callbacks
	public void doPlatformRegistration(String aUsername, String aPassword,
			String aEmail) {
		// On success the handler ends the current user session, clears stored user data and saves
		// the new member as a non-guest with a new-session reset of the last server.
		mLoginSource = "platform";

		mCallList
				.add(MgSdkOkHttp3RequestFactory.getInstance(
						mContext).postRegistrationRequestPckg(aUsername,
						aPassword, aEmail,
						new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

							@Override
							public void OnOkComplete(int aStatusCode,
									byte[] aResponse) {

								OnComplete(KHttpTaskIndexMGRegistration,
										aStatusCode, aResponse);
							}
						}));
	}

	/**
	 * Authenticates a stored guest token. It uses the same token endpoint as
	 * doAuthenticatePlatformLogin and differs only in task index, and OnComplete sends both
	 * indexes to handleLoginRequest.
	 */
	public void doAuthenticatePlayNowToken(String aToken, String aLoginSource) {
		NLog.d(KTag, "doAuthenticatePlayNowToken() - sending request");
		mLoginSource = aLoginSource;

		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.postMgTokenAuthenticationRequestPckg(
								aToken,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {
										OnComplete(
												KHttpTaskIndexAuthenticatePlayNow,
												aStatusCode, aResponse);
									}
								}));
	}

	/**
	 * Token login for an existing platform session. The caller's aLoginSource is stored unchanged
	 * and later written into the saved member and shared account.
	 */
	public void doAuthenticatePlatformLogin(String aToken, String aLoginSource) {
		NLog.d(KTag, "doAuthenticatePlatformLogin() - sending request");
		mLoginSource = aLoginSource;

		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.postMgTokenAuthenticationRequestPckg(
								aToken,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {
										OnComplete(
												KHttpTaskIndexAuthenticateMGLogin,
												aStatusCode, aResponse);
									}
								}));
	}

	/**
	 * Username/password login. The result goes through handleLoginRequest like the social logins.
	 */
	public void doLoginPlatform(String aUsername, String aPassword) {
		mLoginSource = "platform";
		mCallList
				.add(MgSdkOkHttp3RequestFactory.getInstance(
						mContext).postMgAuthenticationRequestPckg(
						aUsername,
						aPassword,
						new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

							@Override
							public void OnOkComplete(int aStatusCode,
									byte[] aResponse) {
								OnComplete(KHttpTaskIndexAuthenticateMGLogin,
										aStatusCode, aResponse);
							}
						}));
	}

	/**
	 * Upgrades the logged-in account, identified by the stored platform token, to a
	 * username/password account. On success the guest flag is cleared but user data and the last
	 * server are kept.
	 */
	public void doUpdateCredentials(String aUsername, String aPassword,
			String aEmail) {
		// -- update member info with user and pass.
		String token = mPrefsManager.loadMgToken();
		// Forced to "platform" so the upgraded member is saved with that source whatever it was
		// before.
		mLoginSource = "platform";
		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.postUpdateCredentialsRequestPckg(
								aUsername,
								aPassword,
								aEmail,
								token,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {
										OnComplete(
												KHttpTaskIndexUpdateCredentials,
												aStatusCode, aResponse);
									}
								}));
	}

	/**
	 * Line variant of the upgrade, with no password, using the same task index. Because the source
	 * is "line", the handler relabels a non-guest result as "platform".
	 */
	public void doUpdateLineCredentials(String aUsername, String aEmail) {
		String token = mPrefsManager.loadMgToken();
		mLoginSource = "line";
		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.postUpdateLineCredentialsRequestPckg(
								aUsername,
								aEmail,
								token,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {
										OnComplete(KHttpTaskIndexUpdateCredentials,
												aStatusCode, aResponse);
									}
								}));
	}

	/**
	 * First step of a password reset. If the server answers access denied,
	 * handleResetPasswordRequest fetches the secret questions, and mEmail stored here is returned
	 * with them.
	 */
	public void doResetPassword(String aEmail, String aSecretQuestionId,
			String aAnswer) {
		mEmail = aEmail;
		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.postPasswordResetRequestPckg(
								aEmail,
								aSecretQuestionId,
								aAnswer,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {
										OnComplete(KHttpTaskIndexResetPassword,
												aStatusCode, aResponse);
									}
								}));
	}

	/**
	 * Second step of the reset flow, started only from handleResetPasswordRequest. It sends no
	 * email, and the handler pairs the questions with mEmail.
	 */
	private void getSecretQuestion() {
		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.postSecretQuestionPckg(
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {
										OnComplete(
												KHttpTaskIndexGetSecretQuestion,
												aStatusCode, aResponse);
									}
								}));
	}

	/**
	 * Sends the Facebook token together with the stored platform token. The response goes to
	 * handleBindFacebookAccountRequest, which reports failures through onBindFacebookFailed rather
	 * than onFailed.
	 */
	private void bindFacebookAccount(String aFbToken, String aToken) {
		mLoginSource = "facebook";

		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.getBindFacebookRequestPckg(
								aFbToken,
								aToken,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {

										OnComplete(
												KHttpTaskIndexBindFacebookAccount,
												aStatusCode, aResponse);

									}
								}));

	}

	/**
	 * Sends an authorization code and method together with the caller's token. Its completion is
	 * tagged with the account-kit bind index.
	 */
	private void doBindFbAccountKit(String aAuthorizationCode,
			String aMethod, String aToken) {
		mCallList
				.add(MgSdkOkHttp3RequestFactory
						.getInstance(mContext)
						.getBindFbAccountKitRequestPckg(
								aAuthorizationCode,
								aMethod,
								aToken,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode,
											byte[] aResponse) {

										OnComplete(
												KHttpTaskIndexBindFbAccountKit,
												aStatusCode, aResponse);
									}
								}));
	}

	// ---- public functions

	// *** public functions that can be used by client
	public TError doBindFacebookAccount() {
		NLog.d(KTag, "doBindFacebookAccount() called");

		// Opens the Facebook login with mContext cast to Activity. The result comes back
		// asynchronously, so the KErrNone returned below only means the login was started.
		NFbUtils.Login((Activity) mContext, new IFbSessionObserver() {

			@Override
			public void onAuthenticate(TError aError, String aAccessToken) {
				if (aError == TError.KErrNone) {
					NLog.d(KTag, "Login OK.");

					// The stored platform token goes along with the Facebook token so the server
					// knows which account to bind.
					AccountManager.this.bindFacebookAccount(aAccessToken,
							mPrefsManager.loadMgToken());
				} else {
					NLog.d(KTag,
							"Login No. Error: " + aError.toString());

					// Failure of the Facebook step itself is reported through the bind-specific
					// callback with the generic Facebook-connect message.
					mListener
							.onBindFacebookFailed(
									aError, mContext
											.getString(SdkUtils.msgFailConnectFb));
				}
			}
		});

		return TError.KErrNone;
	}

	/**
	 * Logs in with facebook and authenticates the obtained token with the
	 * server.
	 */
	public void doFBLogin() {
		NLog.d(KTag, "doFBLogin() called");

		// Same Facebook login as the bind flow, but a successful token goes to server
		// authentication and failures go to onFailed.
		NFbUtils.Login((Activity) mContext, new IFbSessionObserver() {
			@Override
			public void onAuthenticate(TError aError, String aAccessToken) {
				if (aError == TError.KErrNone) {
					NLog.d(KTag, "Login OK.");

					AccountManager.this
							.authenticateRaltatecFromFbToken(aAccessToken);

				} else {
					NLog.d(KTag,
							"Login No. Error: " + aError.toString());

					mListener
							.onFailed(
									aError,
									mContext.getString(SdkUtils.msgFailConnectFb));
				}
			}
		});
	}



	/**
	 * login depends on user choice of google plus accounts
	 * 
	 * 
	 */
	public void doGPLogin() {
		NLog.d(KTag, "doGPLogin() called");
		
		
		// With a Google session already open, this call only logs out and reports nothing. A
		// following doGPLogin then starts a fresh sign-in.
		if (!NGpUtils.isLoggedIn()) {
			NGpUtils.login((Activity) mContext,
							new IGpObserver() {

								@Override
								public void onAuthenticate(TError aError,
										String aAccessToken) {
									if (aError == TError.KErrNone) {
										NLog.d(KTag,
												"Login OK.");
										// The Google session is closed as soon as the token
										// arrives. From then on only the token is used, for server
										// authentication.
										NGpUtils
												.logout((Activity) mContext);
										authenticateRaltatecFromGpToken(aAccessToken);
									} else {
										NLog.d(KTag,
												"Login No. Error: "
														+ aError.toString());
										
										mListener
												.onFailed(
														aError,
														mContext.getString(SdkUtils.msgFailConnectGoogle));
									}
								}
							});
		} else {
			NGpUtils.logout((Activity) mContext);
		}
	}


	/**
	 * Login from Line
	 * 
	 */
	public void doLineLogin(Activity aActivity) {
		NLog.d(KTag, "doLineLogin() called");
		
		// The channel id is read from the manifest through the given activity. When it is missing
		// or empty the flow fails with KErrNotFound before any Line UI is shown.
		String appId = ManifestData.getLineChannelId(aActivity);
		NLog.d(KTag, "Line appId: " + appId);

		if (appId == null || appId.isEmpty()) {
			mListener
					.onFailed(
							TError.KErrNotFound,
							mContext.getString(SdkUtils.msgFailConnectLine));
			return;
		}

		// The Line result is delivered through onActivityResult, whose default branch forwards to
		// NLineFreeUtils.
		NLineFreeUtils.Login(aActivity, appId, Constants.KMgLineFreeLoginRequestCode, 
				new ILineSessionObserver() {

					@Override
					public void onAuthenticate(TError aError, String aMessage,
							String aAccessToken) {
						// An empty token counts as failure even when aError is KErrNone.
						if (aError == TError.KErrNone && !aAccessToken.isEmpty()) {
							NLog.d(KTag,
									"Login OK.");
							authenticateRaltatecFromLineToken(aAccessToken);
						} else {
							NLog.d(KTag,
									"Login No. Error: "
											+ aError.toString());
							// Prefers Line's own message over the generic resource text.
							if(aMessage != null && !aMessage.isEmpty()){
								mListener
									.onFailed(
										aError,
										aMessage);
							}
							else{
								mListener
									.onFailed(
										aError,
										mContext.getString(SdkUtils.msgFailConnectLine));
								}
						}
					}
				});
		
	}

	/**
	 * is authentication valid, still in the session?
	 * 
	 */
	public void isAuthenticationValid(final AuthValidationListener aListener) {
		// if logged in from line, ask line whether the session is still valid
		if (mPrefsManager.loadLoginSource()
				.equals("line")) {
			// Line sessions are checked asynchronously with NLineUtils. Every other source counts
			// as valid when a non-empty platform token is stored, and that answer is given
			// synchronously.
			NLineUtils
					.isAuthValid(new ILineSessionObserver() {

						@Override
						public void onAuthenticate(TError aError,
								String aMessage, String aAccessToken) {
							if (aError == TError.KErrNone) {
								aListener.onComplete(true);
							} else {
								aListener.onComplete(false);
							}
						}
					});
		} else {
			String token = mPrefsManager.loadMgToken();

			if (token != null && !token.isEmpty()) {
				aListener.onComplete(true);
			} else {
				aListener.onComplete(false);
			}
		}
	}



	/**
	 * Only closes the Facebook session. Stored tokens, member data and the shared account entries
	 * stay as they are.
	 */
	public void doLogout(Activity aActivity) {
		NFbUtils.Logout(aActivity);
	}

	/**
	 * Reuses the stored guest token unless aCreateNew is true or no token is saved. Otherwise it
	 * invents guest credentials and registers them.
	 */
	public void doPlayNowLogin(boolean aCreateNew) {
		// Saved before either branch. Every SAccount written by the handlers copies this flag.
		mPrefsManager.saveIsLoginFromPlayNow(true);

		String oldGuestToken = mPrefsManager.loadPlayNowToken();

		// -- already exist
		if (oldGuestToken != null && !oldGuestToken.isEmpty() && !aCreateNew) {
			doAuthenticatePlayNowToken(oldGuestToken, Constants.KLoginPlayNow);
		}
		// -- not exist
		else {
			// get unix
			String unix = Long.toString(NDateTimeUtils.GetCurrentDateTime());

			// get aid
			String deviceId = NAppUtils
					.GetAndroidId(mContext);

			// create md5
			String postfix = NCryptoUtils.Md5(unix + deviceId);
			// The hash input is the current time followed by the Android id, so two calls on the
			// same device at different times give different postfixes.
			NLog.d(KTag, String.format("postfix: %s", postfix));
			// Keeps the first 8 characters of the hash. For example, a hash starting "3f9a1c07"
			// with an account prefix "gst" gives the username "GST3F9A1C07" once upper-cased.
			String postfixSubStr = postfix.substring(0, 8);

			// create username/password with prefix
			String guestUsername = (ManifestData.getPlatform(mContext).getAccountPrefix() + postfixSubStr)
					.toUpperCase();

			// This password is passed only to register, and nothing in this class stores it.
			String password = genRandomPassword();

			// Set here because register itself does not touch mLoginSource.
			mLoginSource = "playnow";
			NLog.d(KTag, String.format("Generated temporary user credential - username: %s", guestUsername));
			register(KHttpTaskIndexRegisterPlayNowLogin, guestUsername,
					password, String.format("%s@%s.com", guestUsername, guestUsername));
		}
	}

	/**
	 * 83 characters: 26 upper-case letters, 26 lower-case letters, 10 digits and 21 symbols.
	 */
	private static final char[] mCharacters = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789#$%^&*()_-=+,.:;|{}[]").toCharArray();

	/**
	 * Makes 10 independent uniform picks from the 83-character alphabet using SecureRandom. That
	 * gives 83^10 possibilities, about 63.7 bits (10 × log2 83 ≈ 10 × 6.375).
	 */
	private String genRandomPassword() {
		SecureRandom rand = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		int numChars = mCharacters.length;

		// choose Password length here
		for (int i = 0; i < 10; i++) {
			// nextInt(numChars) returns 0 to 82, so the index always stays inside the alphabet.
			int index = rand.nextInt(numChars);
			sb.append(mCharacters[index]);
		}

		return sb.toString();
	}


	/**
	 * dispatches a completed request to the handler of its task
	 * 
	 */
	public void OnComplete(int Task, int aStatusCode, byte[] aResponse) {
		// Every request listener in this class ends here with its task index, status code and raw
		// bytes.
		NLog.d(KTag, "OnComplete - start: aIndex = " + Task);

		// A non-null message from validateResponse means the raw response failed validation; it is
		// reported before any parsing, unless only the profile picture could not be fetched.
		String err_mssg = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
		if (err_mssg != null) {
			if (Task != KHttpTaskIndexDownloadProfilePicture) {
				mListener.onFailed(TError.KErrGeneral, err_mssg);
			}
		} else {
			// Facebook, Google+, Line, guest-token and platform logins share one handler. The
			// mLoginSource recorded before the request is what tells them apart.
			switch (Task) {
			case KHttpTaskIndexAuthenticateFBLogin:
			case KHttpTaskIndexAuthenticateGPlusLogin:
				
			case KHttpTaskIndexAuthenticateLineLogin:

			case KHttpTaskIndexAuthenticatePlayNow:
			case KHttpTaskIndexAuthenticateMGLogin:
				handleLoginRequest(aResponse);
				break;

			// The task index is passed on because registration and guest sign-up differ in guest
			// flag and token storage.
			case KHttpTaskIndexRegisterPlayNowLogin:
			case KHttpTaskIndexMGRegistration:

				handleRegisterCredentialRequest(Task, aResponse);
				break;

			case KHttpTaskIndexUpdateCredentials:
				handleRegisterCredentialRequest(Task, aResponse);
				break;

			case KHttpTaskIndexResetPassword:
				handleResetPasswordRequest(aResponse);
				break;

			case KHttpTaskIndexGetSecretQuestion:
				handleGetSecretQuestion(aResponse);
				break;

			case KHttpTaskIndexBindFacebookAccount:
				handleBindFacebookAccountRequest(Task, aResponse);
				break;
			// Only reached when validation passed. Failed picture downloads were already silently
			// dropped above.
			case KHttpTaskIndexDownloadProfilePicture:
				handleDownloadProfilePictureRequest(aResponse);
				break;
			}
		}
	}


	/**
	 * activity result for google plus, facebook, etc
	 * 
	 */

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 goes to the Google+ helper: OK reconnects, and cancel reports KErrCancel
		// with an empty message. Every other code is passed to both the Facebook and the Line
		// helper.
		NLog.d(KTag, "onActivityResult Called");
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				NGpUtils.reconnect();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				mListener.onFailed(TError.KErrCancel, "");
			}
			break;
		default:
			NFbUtils.onActivityResult(requestCode, resultCode, data);
			NLineFreeUtils.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	// ---- internal function to database or temp memory

	protected void saveMemberToPreferences(SMember aMember,
			boolean bNewMember) {
		// -- save to local database
		mPrefsManager.saveMember(aMember);

		// Only new sessions reset the last server. Credential updates and Facebook binds pass
		// false and keep it.
		if (bNewMember) {
			// -- reset last server
			mPrefsManager.saveLastServer(null);
		}
	}

	/**
	 * Parses a registration-shaped response for platform registration, guest sign-up and
	 * credential updates. Failures map to a TError and prefer the server message over a local
	 * fallback string. Success labels the member, applies the storage for its task, saves the
	 * shared account, raises the login counter and calls onSuccess.
	 */
	private void handleRegisterCredentialRequest(int aTask, byte[] aResponse) {
		MgRegistrationResponse regResponse = MgSdkResponseParser
				.ToResponse(aResponse, MgRegistrationResponse.class);

		if (regResponse == null) {
			NLog.d(KTag, "regResponse==null");
			mListener.onFailed(TError.KErrGeneral,
					mContext.getString(SdkUtils.lblCantReadMessage));
		} else {
			NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - error: "
					+ regResponse.getError());

			NLog.d(KTag,
					"handleRegisterCredentialRequest::OnComplete - message: "
							+ regResponse.getMessage());

			NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - additional_error_code: "
					+ regResponse.getErrorCode());

			int err = regResponse.getError();
			// getError is tested first against known values. getErrorCode is only looked at when
			// getError matched none of them, so a response carrying both reports the getError
			// mapping.
			if (err != TError.KErrNone.Number()) {
				if (err == TError.KErrAlreadyExists.Number()) {
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrAlreadyExists,
								regResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrAlreadyExists,
								mContext.getString(SdkUtils.lblUsernameAlreadyExist));
					}
				} else if (err == TError.KErrAccessDenied.Number()) {
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrAccessDenied,
								regResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrAccessDenied,
								mContext.getString(SdkUtils.msgWrongUsernameOrPassword));
					}
				} else if (err == TError.KErrUnknown.Number()) {
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								regResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrUnknown,
								mContext.getString(SdkUtils.msgErrorServer));
					}
				} else if (err == -40) {
					// username or password too long
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								regResponse.getMessage());
					} else {
						mListener.onFailed(
								TError.KErrUnknown,
								mContext.getString(SdkUtils.lblUsernameOrPasswordTooLong));
					}
				} else if (err == -50) {
					// username or password too short
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								regResponse.getMessage());
					} else {
						mListener.onFailed(
								TError.KErrUnknown,
								mContext.getString(SdkUtils.lblUsernameOrPasswordTooShort));
					}
				} else if (err == -51) {
					// username or password not allowed
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								regResponse.getMessage());
					} else {
						mListener.onFailed(
								TError.KErrUnknown,
								mContext.getString(SdkUtils.lblUsernameOrPasswordNotAllowed));
					}
				} else if (err == -52) {
					// email already used
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								regResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrUnknown,
								mContext.getString(SdkUtils.msgEmailAlreadyUsed));
					}
				}

				// custom error
				else if (regResponse.getErrorCode() == -101) {
					// Additional code -101 is the only case here reported as KErrPermissionDenied;
					// its fallback text is the password-changed message.
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(
								TError.KErrPermissionDenied,
								regResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrPermissionDenied,
								mContext.getString(SdkUtils.msgPasswordChanged));
					}
				} else if (regResponse.getErrorCode() == -102) {
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								regResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrUnknown,
								mContext.getString(SdkUtils.msgSignatureTimeout));
					}
				} else {
					if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								regResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrUnknown,
								mContext.getString(SdkUtils.msgUnknownProblem));
					}
				}

			} else {
				SMember m = regResponse.getMember();

				if (m == null) {
					NLog.d(KTag, "member==null");
					mListener.onFailed(TError.KErrUnknown,
							mContext.getString(SdkUtils.lblCantSaveLoginStatus));
				} else {
					NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - member.id: "
							+ m.getId());

					// -- line accounts that are not guests are treated as
					// platform accounts
					if (mLoginSource.equals("line")&& !m.isTemporaryGuest()) {
						// For example, a Line sign-up returning a non-guest member is saved and
						// reported with source "platform", while a Line guest keeps "line". This
						// check uses the guest flag as the server sent it, before the task
						// branches below overwrite it.
						mLoginSource = "platform";
					}

					m.setLoginSource(mLoginSource);

					// Order matters: the running user session is finished and stored user data
					// wiped before the new member is saved, so nothing from the previous user
					// remains next to the new one.
					if (aTask == KHttpTaskIndexMGRegistration) {
						RaltatecAndroidSdk.getInstance((Activity) mContext).events().onFinishUserSession();
						
						mPrefsManager.clearUserData();
						// A platform registration always produces a non-guest member. Its play-now
						// token is left untouched.
						m.setIsTemporaryGuest(false);
						saveMemberToPreferences(m, true);
						RaltatecAndroidSdk.getInstance((Activity) mContext).events().onRegistration(mLoginSource);
						
					} else if (aTask == KHttpTaskIndexRegisterPlayNowLogin) {
						RaltatecAndroidSdk.getInstance((Activity) mContext).events().onFinishUserSession();
						mPrefsManager.clearUserData();
						// A guest sign-up marks the member temporary and stores its token as the
						// play-now token, which doPlayNowLogin reuses on the next call.
						m.setIsTemporaryGuest(true);
						savePlayNowToken(m.getToken(),
								m.isTemporaryGuest());
						saveMemberToPreferences(m, true);
						RaltatecAndroidSdk.getInstance((Activity) mContext).events().onRegistration(mLoginSource);
					} else if (aTask == KHttpTaskIndexUpdateCredentials) {

						// The upgrade keeps user data and the last server, but replaces the
						// play-now token with the upgraded member's token, now flagged as
						// non-guest.
						m.setIsTemporaryGuest(false);
						savePlayNowToken(m.getToken(),
								m.isTemporaryGuest());
						saveMemberToPreferences(m, false);
						RaltatecAndroidSdk.getInstance((Activity) mContext).events().onVerify("platform");

					}

					// -- save account to Local or Password Vault
					mSharedSettingsMgr
							.saveSharedAccount(
									new SAccount(m.getUsername(), m
											.getToken(), ManifestData.getGameName(mContext), NDateTimeUtils
											.GetCurrentDateTime(), m
											.isTemporaryGuest(),
											mPrefsManager
													.loadIsLoginFromPlayNow(), m.getLoginSource()));

					// -- count successful logins
					int cntr = mPrefsManager.loadLoginRatingCounter();
					// Raised by one for each successful registration or update here and for each
					// successful login in handleLoginRequest.
					mPrefsManager.saveLoginRatingCounter(cntr + 1);

					// Stored before onSuccess so that code reacting to the callback finds the new
					// member in this manager.
					mMember = m;
					mListener.onSuccess(TError.KErrNone, "", m);

				}
			}
		}
	}

	/**
	 * Unlike the other handlers, server errors here report only the server message with no local
	 * fallback text, and all failures go to onBindFacebookFailed.
	 */
	private void handleBindFacebookAccountRequest(int aTask, byte[] aResponse) {
		NLog.d(KTag, "handleBindFacebookAccountRequest()");
		MgRegistrationResponse regResponse = MgSdkResponseParser
				.ToResponse(aResponse, MgRegistrationResponse.class);

		if (regResponse == null) {
			NLog.d(KTag, "regResponse==null");
			mListener.onBindFacebookFailed(TError.KErrGeneral,							
				mContext.getString(SdkUtils.lblCantReadMessage));
		} else {
			NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - error: "
					+ regResponse.getError());

			NLog.d(KTag,
					"handleBindFacebookAccountRequest::OnComplete - message: "
							+ regResponse.getMessage());

			NLog.d(KTag,
					"handleBindFacebookAccountRequest::OnComplete - additional_error_code: "
							+ regResponse.getErrorCode());

			int err = regResponse.getError();

			if (err != TError.KErrNone.Number()) {

				if (err == TError.KErrAlreadyExists.Number()) {
					
					mListener.onBindFacebookFailed(TError.KErrAlreadyExists,
							regResponse.getMessage());
				} else {
					
					mListener.onBindFacebookFailed(TError.KErrUnknown,
							regResponse.getMessage());

				}
				

			} else {
				SMember m = regResponse.getMember();

				if (m == null) {
					NLog.d(KTag, "member==null");

					mListener.onBindFacebookFailed(TError.KErrUnknown,
						mContext.getString(SdkUtils.lblCantSaveLoginStatus));
				} else {
					// A bound account is no longer a guest. Its token replaces the play-now token
					// and the user data is kept.
					m.setIsTemporaryGuest(false);

					NLog.d(KTag,
							"handleBindFacebookAccountRequest::OnComplete - member.id: "
									+ m.getId());

					savePlayNowToken(m.getToken(), m.isTemporaryGuest());
					m.setLoginSource(mLoginSource);
					saveMemberToPreferences(m, false);
					// Fires a verify event with source "facebook" even though mLoginSource on the
					// member may hold another value.
					RaltatecAndroidSdk.getInstance((Activity) mContext).events().onVerify("facebook");
					// -- save account to Local or Password Vault
					mSharedSettingsMgr
							.saveSharedAccount(
									new SAccount(m.getUsername(), m
											.getToken(), ManifestData.getGameName(mContext), NDateTimeUtils
											.GetCurrentDateTime(), m
											.isTemporaryGuest(),
											mPrefsManager
													.loadIsLoginFromPlayNow(), m.getLoginSource()));

					mMember = m;
					mListener.onSuccess(TError.KErrNone, "", m);
				}
			}

		}
	}


	/**
	 * handles the response of a login request
	 * 
	 */
	public void handleLoginRequest(byte[] aResponse) {
		// Handles every login-type response. A parse failure here reports the connect-and-retry
		// message instead of the cannot-read text used by the other handlers.
		NLog.d(KTag, "handleLoginRequest() Called");

		AuthenticationResponse authResponse = MgSdkResponseParser
				.ToResponse(aResponse, AuthenticationResponse.class);

		if (authResponse == null) {
			NLog.d(KTag, "authResponse==null");
			mListener.onFailed(TError.KErrGeneral,
					mContext
							.getString(SdkUtils.msgFailedToConnectPleaseTryAgain));
		} else {
			NLog.d(KTag, "handleLoginRequest::OnComplete - error: "
					+ authResponse.getError());

			NLog.d(KTag, "handleLoginRequest::OnComplete - message: "
					+ authResponse.getMessage());

			NLog.d(KTag, "handleLoginRequest::OnComplete - additional_error_code: "
					+ authResponse.getErrorCode());

			int err = authResponse.getError();

			// Checks getError against access denied, unknown and locked first. Only after that are
			// the additional codes -101 and -102 consulted; anything else falls to the
			// unknown-problem text.
			if (err != TError.KErrNone.Number()) {
				if (err == TError.KErrAccessDenied.Number()) {
					if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrAccessDenied,
								authResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrAccessDenied,
								mContext.getString(SdkUtils.msgWrongUsernameOrPassword));
					}
				} else if (err == TError.KErrUnknown.Number()) {
					if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								authResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrUnknown,
								mContext.getString(SdkUtils.msgErrorServer));
					}
				} else if (err == TError.KErrLocked.Number()) {
					if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrLocked,
								authResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrLocked,
								mContext.getString(SdkUtils.msgAccountSuspended));
					}
				} else if (authResponse.getErrorCode() == -101) {
					if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrPermissionDenied,
								authResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrPermissionDenied,
								mContext.getString(SdkUtils.msgPasswordChanged));
					}
				} else if (authResponse.getErrorCode() == -102) {
					if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								authResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrUnknown,
								mContext.getString(SdkUtils.msgSignatureTimeout));
					}
				} else {
					if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
						mListener.onFailed(TError.KErrUnknown,
								authResponse.getMessage());
					} else {
						mListener.onFailed(TError.KErrUnknown,
                                mContext.getString(SdkUtils.msgUnknownProblem));
					}
				}
			} else {
				SMember m = authResponse.getMember();

				if (m == null) {
					NLog.d(KTag, "member==null");
					mListener.onFailed(TError.KErrUnknown,
							mContext.getString(SdkUtils.lblCantSaveLoginStatus2));
				} else {

					
					// Same order as registration: the previous session is finished and user data
					// wiped before the new member is stored.
					RaltatecAndroidSdk.getInstance((Activity) mContext).events().onFinishUserSession();
					
					mPrefsManager.clearUserData();

					// -- normalize the response
					if (m.getEmail().equalsIgnoreCase(
							String.format("%s@%s.com", m.getUsername(),
									m.getUsername()))) {
						m.setIsTemporaryGuest(true);
					} else {
						m.setIsTemporaryGuest(false);
					}
					// Runs after the email check, so a Line login whose email has the guest shape
					// keeps the "line" source.
					if (mLoginSource.equals("line")
							&& !m.isTemporaryGuest()) {
						mLoginSource = "platform";
					}

					m.setLoginSource(mLoginSource);

					if (mLoginSource.equalsIgnoreCase("playnow")) {
						// For guest logins, an entry in the shared account list with this username
						// overrides the email-based guest flag. Without an entry, the email check
						// stands.
						SAccount sa = SharedSettingsManager.getInstance(mContext).getAccountFromUsername(m.getUsername());

						// check against preferences
						if (sa != null) {
							// The flag is taken from the stored account before the token is saved,
							// so savePlayNowToken records the corrected value.
							m.setIsTemporaryGuest(sa.isTempAccount());
						}

						// -- save as temporary account...
						savePlayNowToken(m.getToken(), m.isTemporaryGuest());

					}

					NLog.d(KTag, "handleLoginRequest::OnComplete - member.id: "
							+ m.getId());
					NLog.d(KTag,
							"handleAuthenticateMgToken::OnComplete = login_source: "
									+ m.getLoginSource());
					// -- save to prefsmanager
					saveMemberToPreferences(m, true);

					// -- save account to Local or Password Vault
					mSharedSettingsMgr.saveSharedAccount(new SAccount(m.getUsername(), m.getToken(),
									ManifestData.getGameName(mContext), NDateTimeUtils.GetCurrentDateTime(), m.isTemporaryGuest(),
											mPrefsManager.loadIsLoginFromPlayNow(), mLoginSource));

		
					// From here on mMember is the new member, and the picture download below reads
					// its image URL.
					NLog.d(KTag, "OnComplete - finishing");

					mMember = m;
					// A server flag marks a sign-in that created the account. Such a sign-in fires
					// a registration event instead of a login event.
					if (m.getIsRegister()){	
						RaltatecAndroidSdk.getInstance((Activity) mContext).events().onRegistration(mLoginSource);
					} else {
						RaltatecAndroidSdk.getInstance((Activity) mContext).events().onLogin(mLoginSource);
					}

					// -- count successful logins
					int cntr = mPrefsManager.loadLoginRatingCounter();
					mPrefsManager.saveLoginRatingCounter(cntr + 1);

					// Downloads the picture only when a non-empty URL is given and no internal
					// file named after the URL's file name exists yet.
					if (m.getImageUrl() != null
							&& (m.getImageUrl().length() > 0)) {
						// Reads through mMember, which is already set to m above, so moving that
						// assignment below this block would change which URL is used.
						String pictureName = SdkUtils.getFileNameFromUrl(mMember
								.getImageUrl());
						if (!SdkUtils.isFileExist(mContext, pictureName)) {

							NLog.d(KTag,
									"Download profile picture for GET url - "
											+ m.getImageUrl());

							// This Call is not added to mCallList, so cancelAllTask does not reach
							// it.
							MgSdkOkHttp3RequestFactory.getInstance(mContext).getImageRequestPckg(
									m.getImageUrl(),
									new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

										@Override
										public void OnOkComplete(
												int aStatusCode, byte[] aResponse) {
											OnComplete(KHttpTaskIndexDownloadProfilePicture,
													aStatusCode, aResponse);
										}

									});

						} else {
							NLog.d(KTag,
									"Profile picture already exist");
						}
					} else {
						NLog.d(KTag,
								"Server does not provide profile picture");
					}


					// Google Play Games stats are checked after each successful login,
					// independently of the onSuccess call below, and an event fires only when the
					// stats come back non-null.
					GooglePlayGameServicesExecutor executor = GooglePlayGameServicesExecutor.getInstance(mContext);
					executor.checkPlayerStats(new GooglePlayGameServicesExecutor.CheckGPGSPlayerStatsCallback() {
						
						@Override
						public void onResult(final MgPlayerStats stats) {
			
							if(stats != null) {
								RaltatecAndroidSdk.getInstance((Activity) mContext).events().onGooglePlayGamesLoggedIn(stats);
							}
						}
					});
					
					

					mListener.onSuccess(TError.KErrNone, "", m);

				}
			}
		}
	}

	/**
	 * A reset request answered with access denied does not count as failure: the flow goes on to
	 * fetch secret questions. Other errors go to onFailed with the server message.
	 */
	private void handleResetPasswordRequest(byte[] aResponse) {
		ResetPasswordResponse resetPwResponse = MgSdkResponseParser
				.ToResponse(aResponse, ResetPasswordResponse.class);

		if (resetPwResponse == null) {
			NLog.d(KTag, "emailResetResponse==null");
			
			mListener.onFailed(TError.KErrGeneral,
					mContext.getString(SdkUtils.lblCantReadMessage));
		} else {
			NLog.d(KTag, "handleResetPasswordRequest::OnComplete - error: "
					+ resetPwResponse.getError());

			NLog.d(KTag, "handleResetPasswordRequest::OnComplete - message: "
					+ resetPwResponse.getMessage());

			NLog.d(KTag, "handleResetPasswordRequest::OnComplete - message: "
					+ resetPwResponse.getUrl());

			// if it can't be reset, get the question
			int err = resetPwResponse.getError();

			if (err != TError.KErrNone.Number()) {
				if (err == TError.KErrAccessDenied.Number()) {
					// -- go next step, getSecretQuestion
					getSecretQuestion();
				} else {
					NLog.d(KTag, "error unknown");
					
					mListener.onFailed(TError.KErrGeneral,
							resetPwResponse.getMessage());
				}
			} else {
				mListener.onResetSuccess(
						TError.KErrNone,
						mContext
								.getString(SdkUtils.lblSuccessfulResetPassword));
			}

		}

	}

	/**
	 * Any server error is reported with the generic cannot-access-server text, whatever message
	 * the server sent.
	 */
	private void handleGetSecretQuestion(byte[] aResponse) {
		SecretQuestionResponse qstnResponse = MgSdkResponseParser
				.ToResponse(aResponse, SecretQuestionResponse.class);

        if (qstnResponse == null) {
			NLog.d(KTag, "regResponse==null");
			mListener.onFailed(TError.KErrGeneral,
					mContext.getString(SdkUtils.lblCantReadMessage));
		} else {
			NLog.d(KTag, "handleGetSecretQuestion::OnComplete - error: "
					+ qstnResponse.getError());

			NLog.d(KTag, "handleGetSecretQuestion::OnComplete - message: "
					+ qstnResponse.getMessage());

			int err = qstnResponse.getError();

			if (err != TError.KErrNone.Number()) {
				mListener.onFailed(TError.KErrGeneral,
                        mContext.getString(SdkUtils.msgFailAccessServer));
			} else {

				// The questions are returned together with mEmail, the address given to
				// doResetPassword.
				mListener.onGetSecretQuestion(TError.KErrNone,
						mEmail, qstnResponse.getQuestions());

			}
		}

	}

	/**
	 * Decodes the downloaded bytes, stores the image under the URL's file name and attaches the
	 * bitmap to mMember, the member from the most recent successful login.
	 */
	private void handleDownloadProfilePictureRequest(byte[] aResponse) {

		NLog.d(KTag, "Profile Picture downloaded: ");

		Bitmap image = BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length);

		String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
		SdkUtils.saveImageToInternal(mContext, image, pictureName);

		mMember.setImageBitmap(image);

	}

	public void cancelAllTask() {
        // The list is not cleared afterwards, so the same calls are cancelled again on the next
        // call. Cancelling an already finished OkHttp call has no effect.
        for (Call call : mCallList) {
            call.cancel();
        }
	}

	public void savePlayNowToken(String aToken,
			boolean aIsTemporaryGuest) {
		// The token is kept in preferences only when WRITE_EXTERNAL_STORAGE is not granted; when
		// it is granted, an empty string is saved instead.
		if (!SdkUtils.isPermissionGranted(mContext,
				"android.permission.WRITE_EXTERNAL_STORAGE")) {
			NLog.d(KTag, "savePlayNowToken true");
			mPrefsManager.savePlayNowToken(aToken);
		} else {
			NLog.d(KTag,
					"savePlayNowToken with empty String");
			mPrefsManager.savePlayNowToken("");
		}

		// The guest flag is saved in both branches, so it is updated even when the token is
		// blanked.
		mPrefsManager.savePlayNowIsTemporaryGuest(aIsTemporaryGuest);

	}

}
