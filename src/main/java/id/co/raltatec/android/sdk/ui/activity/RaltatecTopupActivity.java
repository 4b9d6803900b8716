/*
 * Runs an in-app top-up screen. On creation it checks for a stored token and a selected server,
 * sends temporary guests to update their credentials, then asks the server for the supported
 * payment channels. Every HTTP listener calls OnComplete with a task index, and OnComplete
 * dispatches on it: channel list, channel icon downloads (indices 10 and up), rate list, top-up
 * initiation and purchase confirmation. The "default" channel fetches rates, initiates a server
 * transaction, runs a Google in-app purchase, checks its SKU, payload and signature, posts the
 * purchase reference for confirmation (retried up to three times), then consumes it. Fields such
 * as mSelectedTopup, mToWalletTxnId, mPendingGooglePurchase and mOpenedDialog carry state between
 * these asynchronous steps, and onDestroy cancels every queued Call.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.payment.google.GoogleWalletPaymentExecutor;
import id.co.raltatec.android.payment.google.GoogleWalletSignatureVerification;
import id.co.raltatec.android.payment.google.IGoogleWalletPaymentListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;
import id.co.raltatec.android.sdk.core.model.STransaction;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.RateListResponse;
import id.co.raltatec.android.sdk.core.net.response.SupportedChannelListResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupExpressResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupInitResponse;
import id.co.raltatec.android.sdk.ui.adapter.TopupDenominationAdapter;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.PaymentChannelsDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDenominationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDialogFragment;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The activity is also the item click listener for the denomination grid, so taps on the rate
 * cells wired up in openDenominationDialog arrive in onItemClick.
 */
@SuppressLint("UseSparseArrays")
public class RaltatecTopupActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private static final String KTag = "TopupActivity";

	/**
	 * Each value names a branch in OnComplete. Image downloads take 10 and every index above it,
	 * one per missing icon, so these fixed task indices must stay below 10 or OnComplete would
	 * route them to the image branch.
	 */
	private final static int KHttpTaskInitGoogleTopup = 0x0,
			KHttpTaskInitDifferReferenceGoogleTopup = 0x1,
			KHttpTaskGetItems = 0x2,
			KHttpTaskConfirmGplayTransaction = 0x3,
			KHttpTaskFetchingSupportedChannels = 0x4,
			KHttpTaskFetchingChannelImageStartingIndex = (byte)0xA; //Image task is started with 10 index and increased

	// Flag to know the state of Topup purchase, allows a back action
	private boolean mBackStatus;
	/**
	 * Every Call this activity issues is appended here so onDestroy can cancel it. Entries are
	 * never removed, so the list grows by one per request.
	 */
	private ArrayList<Call> mCallList;
	/**
	 * Set to 15 when the "default" channel is chosen. The value is sent with rate and initiation
	 * requests, and mapPaymentProcedureHttpTask turns it into a task index. onItemClick acts only
	 * while it is 15.
	 */
	private short mPaymentProcedure;
    /**
     * Read from the launch extras. When it is 1, dismissing the top-up dialog finishes the
     * activity, and dismissing the denomination dialog finishes it unless more than one channel
     * exists.
     */
    private int mShowedPaymentChannels = 0;
    /**
     * The dialog most recently shown. dismissOpenedDialog removes it before each new dialog is
     * shown, so normally only one SDK dialog is on screen.
     */
    private DialogFragment mOpenedDialog;
	private String mDescription = null;
    /**
     * Starts as "", but the onCreate assignment sets it to null when the launch intent lacks the
     * extra. This is why the cancel path in openTopupDialog substitutes "" before returning it.
     */
    private String mOtherParam = "";
    /**
     * Backing list shared with ratesAdapterList. It is cleared before each denomination dialog and
     * on back, and filled by handleGetRateItems when no SKU was preset.
     */
    private List<STopUpDenomination> rates = new ArrayList<STopUpDenomination>();
	private TopupDenominationAdapter ratesAdapterList;
	/**
	 * Source of randomness for genGoogleDevPayload.
	 */
	private SecureRandom mRandom = new SecureRandom();
	/**
	 * The denomination being bought. The billing listener reads it to compare SKUs and to remove
	 * the saved pending transaction, so it must be set before any purchase starts.
	 */
	private STopUpDenomination mSelectedTopup;

	private GoogleWalletPaymentExecutor mGoogleWallet;
	private String mPackageName = null;
	/**
	 * Loaded from the manifest by processGoogleWalletPayment. It is still null when onCreate
	 * builds the first executor, and it is later the key used for signature verification.
	 */
	private String mGoogleLicenseKey;
	private String mSku;
	private int mPointAmount;
	/**
	 * Regenerated for every purchase. The billing listener compares it with the purchase's
	 * developer payload.
	 */
	private String mGoogleDevPayload;
	/**
	 * Server transaction id, taken from an initiation response or from a saved pending
	 * transaction. It is sent with the express top-up, and getErrorMessage appends it to failure
	 * text.
	 */
	private String mToWalletTxnId;
	/**
	 * Filled by checkAndResume from the last selected game server.
	 */
	private long mServerId;
	private int mCharLevel;

	private final int mMaxTopupAttempts = 3; //3 times
	/**
	 * Confirmation retries already made for the current purchase. It is reset to 0 before each
	 * first confirmation attempt and compared against mMaxTopupAttempts in doRetryExpress.
	 */
	private int mTopupAttemtps = 0;

	/**
	 * Purchase waiting for server confirmation. topupUserOnGooglePurchase builds the reference
	 * from it, and the consume calls hand it back to the billing executor.
	 */
	private Purchase mPendingGooglePurchase = null;
	/**
	 * While true, onBackPressed ignores the key. It is set during retries and consumption and
	 * cleared at the start of every OnComplete.
	 */
	private boolean mBackDisallowed = false;
	/**
	 * Channels from the last successful channel response, sorted by descending priority. Each
	 * entry's index and ready flag track whether its icon is available.
	 */
	private List<SSupportedChannel> mSupportedChannelList = new ArrayList<SSupportedChannel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate - called");

		super.onCreate(savedInstanceState);

		// The layout is looked up by resource name, not by a generated R constant.
		int blankActvityLayoutId = ViewUtil.getLayoutId(this, "activity_blank");
		setContentView(blankActvityLayoutId);

		mPackageName = getApplicationContext().getPackageName();
		mCallList = new ArrayList<Call>();

    	Intent launchIntent = this.getIntent();
    	if(launchIntent != null){
			// Integer extras default to 0, which later code treats as "no preset amount" or
			// "channel mode not 1".
			mShowedPaymentChannels = launchIntent.getIntExtra("id.co.raltatec.android.sdk.paymentchannels", 0);
    		mOtherParam = launchIntent.getStringExtra("id.co.raltatec.android.sdk.topup.otherParam");

            mSku = launchIntent.getStringExtra("id.co.raltatec.android.sdk.topup.sku");
            mPointAmount = launchIntent.getIntExtra("id.co.raltatec.android.sdk.topup.pointAmount", 0);
            mCharLevel = launchIntent.getIntExtra("id.co.raltatec.android.sdk.topup.characterLevel", 0);
            mDescription = launchIntent.getStringExtra("id.co.raltatec.android.sdk.topup.description");
    	}

        // On a missing token or server, checkAndResume has already shown a status dialog, so
        // onCreate just stops.
        if(!checkAndResume())
            return;

        // A temporary guest must first update credentials. The result comes back to
        // onActivityResult under KMgOnTopupVerifyGuestRequestCode, which then sends the same
        // channel request.
        boolean bIsGuestUser = SharedPreferencesManager.getInstance(this).loadIsTemporaryGuest();
        if (bIsGuestUser){
            Intent intent = new Intent(this, RaltatecWelcomeActivity.class);
            intent.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
            intent.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgOnTopupVerifyGuestRequestCode);
            startActivityForResult(intent, Constants.KMgOnTopupVerifyGuestRequestCode);
        }else{
            dismissOpenedDialog();
            showConnectingToPlatformDialog(false);

            // An executor with no SKU exists from the start, so onActivityResult and onDestroy
            // have an instance to forward results to and dispose. processGoogleWalletPayment
            // replaces it with one bound to the chosen SKU.
            mGoogleWallet = GoogleWalletPaymentExecutor.getInstance(RaltatecTopupActivity.this,
                    mGoogleLicenseKey, null,
                    mGoogleDevPayload,
                    mGwListener);

            // The criteria always carry the character level, for example "level" -> "0" when no
            // level extra was given. A description is added only when it is non-empty.
            Map<String, String> criterias = new HashMap<String, String>();
            criterias.put("level", String.valueOf(mCharLevel));
            if(mDescription != null && !mDescription.isEmpty()){
                criterias.put("description", mDescription);
            }

            // The market comes from the manifest. The response reaches OnComplete under
            // KHttpTaskFetchingSupportedChannels.
            final String market = ManifestData.getMarket(this);
            mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).postSupportedChannelsPckg(
                    getPlatform(),
                    mServerId,
                    getMgToken(),
                    mSku,
                    mOtherParam,
                    mPointAmount,
                    market,
                    criterias,
                    new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

                        @Override
                        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                            OnComplete(KHttpTaskFetchingSupportedChannels, aStatusCode, aResponse);
                        }
                    }));

        }
	}

	/**
	 * Returns true only when the stored token is non-empty and a last server exists. As a side
	 * effect it sets mServerId, which is why it is called again after guest verification.
	 */
	private boolean checkAndResume(){

        // Check Raltatec Token
        String token = mPrefsManager.loadMgToken();
        // An empty token is treated as not logged in. The status dialog is shown with the same
        // true flag used for other fatal errors.
        if (token.length() == 0){
            NLog.d(KTag, "Authentication token is null, disallow topup.");
            String statusMessage = getString(SdkUtils.msgInvalidToken);
            SdkUtils.showStatusDialog(this, statusMessage, true);
            return false;
        }

        SGameServer gs = mPrefsManager.loadLastServer();
        if (gs != null){
            mServerId = gs.getServerId();
        }else{
            String statusMessage = getString(SdkUtils.msgServerNotSelected);
            SdkUtils.showStatusDialog(this, statusMessage, true);
            return false;
        }

        return true;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the SDK event hub, tagged with this activity's tag.
		RaltatecAndroidSdk.getInstance(this).events().onResume(this, KTag);
	}

	@Override
	public void onBackPressed() {
		NLog.d(KTag, "Back button pressed.");

		// Will lock the Back button while during communicating with Google
		if(mBackDisallowed) {
			NLog.d(KTag, "Back action is disallowed, ignoring action.");
			return;
		}
		
		// Clear the list when go back to the main activity
		rates.clear();
		
		if(mBackStatus)
			mBackStatus = false;
		else
			finish();
	}

	/**
	 * Central dispatcher for all HTTP responses, keyed by task index. mBackDisallowed is cleared
	 * first so any response re-enables back. The retry and consume paths set it again afterwards.
	 */
	public void OnComplete(int aIndex, int aStatusCode, byte[] aResponse){
		NLog.d(KTag, "OnComplete - " + aIndex);
        mBackDisallowed = false;
        if(aIndex == KHttpTaskConfirmGplayTransaction) {
            handleGoogleWalletTransactionResult(aStatusCode, aResponse);
        }else if (aIndex == KHttpTaskFetchingSupportedChannels) {

            // validateResponse returns null on success and a user-facing message otherwise. A
            // failure here ends the flow with a status dialog.
            String validateStatus = SdkUtils.validateResponse(this, aStatusCode, aResponse);

            if (validateStatus != null){
                hideLoadingDialog();
                SdkUtils.showStatusDialog(this, validateStatus, true);
            }else {
                NLog.d(KTag, String.format("JHttpTask Index: %d, Response content: %s", aIndex, new String(aResponse)));
                SupportedChannelListResponse resp = MgSdkResponseParser.ToResponse(aResponse, SupportedChannelListResponse.class);
                if(resp == null){
                    hideLoadingDialog();
                    SdkUtils.showStatusDialog(this,
                            getString(SdkUtils.msgFailedToConnectPleaseTryAgain),
                            true);
                } else if (resp.getChannels() == null || resp.getChannels().size() <= 0) {
                    hideLoadingDialog();
                    SdkUtils.showStatusDialog(this,
                            getString(SdkUtils.msgNoTopupOptions),
                            true);
                } else {
                    // The list is replaced rather than appended, so a repeated channel request
                    // does not duplicate entries.
                    mSupportedChannelList.clear();
                    mSupportedChannelList.addAll(resp.getChannels());       //Add to the new list

                    //sort the list by priority
                    Collections.sort(mSupportedChannelList, new Comparator<SSupportedChannel>() {
                        @Override
                        public int compare(SSupportedChannel lhs, SSupportedChannel rhs) {
                            Integer right = rhs.getPriority();
                            return right.compareTo(lhs.getPriority());
                        }
                    });

                    // Each channel whose icon is not cached gets the next free index, starting at
                    // 10. The image branch below accepts every index from 10 up.
                    int index = KHttpTaskFetchingChannelImageStartingIndex;        //task index start from 10
                    for(final SSupportedChannel sc:mSupportedChannelList){
                        // A channel with no icon URL needs no download and counts as ready at
                        // once.
                        if(sc.getIconUrl() != null && sc.getIconUrl().length() > 0){

                            String iconName = SdkUtils.getFileNameFromUrl(sc.getIconUrl());
                            // An icon already saved under its URL-derived file name is reused and
                            // the channel is marked ready.
                            if(SdkUtils.isFileExist(this, iconName)){
                                sc.setReady(true);                      //recheck
                            }else{
                                NLog.d(KTag, String.format("Fetching index %d for image: %s", index, sc.getIconUrl()));

                                // A final copy is needed because the anonymous listener captures
                                // the value, while index keeps changing in the loop.
                                final int indexTemp = index;
                                mCallList.add(MgSdkOkHttp3RequestFactory
                                        .getInstance(this)
                                        .getImageRequestPckg(sc.getIconUrl(), new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

                                            @Override
                                            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                                OnComplete(indexTemp, aStatusCode, aResponse);
                                            }
                                        }));

                                // The index is stored on the channel so the image branch can match
                                // the response back to it.
                                sc.setIndex(index);
                                index++;                                //Go to the next index from current one
                            }
                        }else{
                            sc.setReady(true);
                        }
                    }

                    //it means that all channels image have been downloaded
                    if(index == KHttpTaskFetchingChannelImageStartingIndex){
                        // For example, three channels with only the second and third icons missing
                        // get indices 10 and 11, leaving index at 12, so the dialog waits. If no
                        // icon was missing, index is still 10 and the dialog opens now.
                        hideLoadingDialog();
                        openPaymentChannelsDialog();
                    }
                }
            }

        }else if (aIndex >= KHttpTaskFetchingChannelImageStartingIndex) {
            //image task
            NLog.d(KTag, "Image fetching index: " + aIndex);
            // Marks the channel matching this index ready, then counts every ready channel. With
            // three channels and two downloads, the first response counts 2 of 3 and waits; the
            // second counts 3 of 3 and opens the channel dialog.
            int channelsReady = 0;
            for(SSupportedChannel sc:mSupportedChannelList){
                if(aIndex == sc.getIndex()){
                    //save the image here
                    NLog.d(KTag, "asd: " + aResponse);
                    NLog.d(KTag, "asd: " + aResponse.length);
                    // The bitmap is saved under the same URL-derived name that isFileExist checks,
                    // so later runs skip the download.
                    Bitmap image = BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length);
                    SdkUtils.saveImageToInternal(this, image, SdkUtils.getFileNameFromUrl(sc.getIconUrl()));
                    sc.setReady(true);
                }
                if(sc.isReady()){
                    channelsReady++;                //Numof Ready only counted by the objects that has ready flag
                }
            }

            //it means that all channels image have been downloaded
            NLog.d(KTag, "NumOf Ready channels: " + channelsReady);
            if(channelsReady == mSupportedChannelList.size()){
                NLog.d(KTag, "all image is ready");
                hideLoadingDialog();
                openPaymentChannelsDialog();
            }
        } else {

            // Remaining tasks are the rate list and the two initiation tasks. They share one
            // validation step.
            hideLoadingDialog();

            String validateStatus = SdkUtils.validateResponse(this, aStatusCode, aResponse);
            if (validateStatus != null){

                SdkUtils.showStatusDialog(this, validateStatus, false);
            }else {

                NLog.d(KTag, String.format("JHttpTask Index: %d, Response content: %s", aIndex, new String()));

                if (aIndex == KHttpTaskGetItems) {
                    handleGetRateItems(aStatusCode, aResponse);
                }else{
                    // Both initiation tasks parse the same response type. Which follow-up runs
                    // depends on aIndex.
                    TopupInitResponse topUp = MgSdkResponseParser.ToResponse(aResponse, TopupInitResponse.class);
                    if(topUp == null) {
                        SdkUtils.showStatusDialog(this,
                                getString(SdkUtils.msgFailedToConnectPleaseTryAgain),
                                true);
                    } else {
                        // An error of -405 shows the method-not-supported message instead of
                        // continuing.
                        if(topUp.getError() == -405) {
                            SdkUtils.showStatusDialog(this,
                                    getString(SdkUtils.msgMethodNotSupported),
                                    true);
                        } else {
                            String txnId = topUp.getTxnId();
                            // Without a transaction id there is nothing to pay against, so the
                            // flow stops here.
                            if (txnId == null || txnId.length() == 0) {
                                hideLoadingDialog();
                                SdkUtils.showStatusDialog(this,
                                        getString(SdkUtils.msgTransNotFound),
                                        true);
                            } else {

                                // A normal initiation starts the Google purchase. The
                                // differ-reference initiation already holds a purchase in
                                // mPendingGooglePurchase, so it skips billing and posts that
                                // purchase straight to the server with the attempt counter reset.
                                if (aIndex == KHttpTaskInitGoogleTopup) {
                                    mToWalletTxnId = txnId;
                                    processGoogleWalletPayment(false);
                                }else if(aIndex == KHttpTaskInitDifferReferenceGoogleTopup){
                                    NLog.d(KTag, "KHttpTaskInitDifferReferenceGoogleTopup triggered");
                                    mToWalletTxnId = txnId;

                                    //Directly topup user on the game
                                    mTopupAttemtps = 0;
                                    topupUserOnGooglePurchase();
                                }

                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * Maps a transaction outcome to UI: success shows the success dialog, an abort shows a toast,
	 * and any other error shows aMessage.
	 */
	public void onTransactionComplete(TError aError, String aMessage){

		NLog.d(KTag, "onTransactionComplete - aError: " + aError.toString());
		NLog.d(KTag, "onTransactionComplete - aMessage: " + aMessage);
		hideLoadingDialog();
		if (aError == TError.KErrNone)
			SdkUtils.showStatusDialog(this, getString(SdkUtils.lblTxnSuccessStr), true);
		else if(aError == TError.KErrAbort)
            SdkUtils.showBelowToast(getApplicationContext(), getString(SdkUtils.msgTransCancelled, 2000));
		else
			SdkUtils.showStatusDialog(this, aMessage, false);
	}
	
	/*
	 * For In-App Billing
	 */
	@Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		
		// The billing executor gets the first chance at every result. Only results it does not
		// claim fall through to the SDK request codes.
		NLog.d(KTag, String.format("onActivityResult - Request code: %d  Result code: %d", aRequestCode, aResultCode));

		boolean gwEvent = false;
		if(mGoogleWallet != null){
			gwEvent = mGoogleWallet.handleActivityResult(aRequestCode, aResultCode, aData);
		}
		
		if(gwEvent) {
			if(aResultCode == RESULT_OK){
				NLog.d(KTag, "Google payment is successful.");
			}else{
				NLog.d(KTag, "Google payment failed. Result code: " + aResultCode);
                // A failed or cancelled purchase ends the activity when a SKU or point amount was
                // preset. Otherwise the user goes back to the denomination list.
                if ((mSku != null && !mSku.isEmpty()) || mPointAmount != 0){
                    finish();
                }else{
                    openDenominationDialog();
                }
			}
		}else { // Not a Google Wallet result, handle the Raltatec request codes
			// Non-billing results also go to the base activity before the SDK request codes are
			// checked.
			super.onActivityResult(aRequestCode, aResultCode, aData);

			if (aRequestCode == Constants.KMgOnTopupVerifyGuestRequestCode) {
                if (aResultCode == RESULT_OK) {

                    // Reloads mServerId after the guest updated credentials. Unlike onCreate, the
                    // criteria here carry only the level.
                    checkAndResume();
                    Map<String, String> criterias = new HashMap<String, String>();
                    criterias.put("level", String.valueOf(mCharLevel));
                    final String market = ManifestData.getMarket(this);
                    showConnectingToPlatformDialog(false);
                    mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).postSupportedChannelsPckg(
                            getPlatform(),
                            mServerId,
                            getMgToken(),
                            mSku,
                            mOtherParam,
                            mPointAmount,
                            market,
                            criterias,
                            new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

                                @Override
                                public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                    OnComplete(KHttpTaskFetchingSupportedChannels, aStatusCode, aResponse);
                                }
                            }));

                }else{
                    // A cancelled credential update passes RESULT_CANCELED back to the caller.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else if (aRequestCode == Constants.KMgTopupWebViewRequestCode){
                // Coming back from the web top-up page returns to the channel list.
                openPaymentChannelsDialog();
            }
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
		STopUpDenomination topUp = (STopUpDenomination)aParent.getItemAtPosition(aPosition);
		if (topUp == null) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgCantExecTrans), false);
			return;
		}
		if (mPaymentProcedure == 15)
			checkGoogleWalletTxnExists(topUp);
	}

	/**
	 * Records the selection and sends an initiation request only when the procedure maps to a
	 * payment task. Only procedure 15 does, giving KHttpTaskInitGoogleTopup. The listener reports
	 * under that index, so OnComplete then starts the Google purchase.
	 */
	private void initTopup(STopUpDenomination aTopup) {
		
		NLog.d(KTag, "Executing purchase to wallet for value: " + aTopup.getValue() + " - sku: " + aTopup.getSku());

		mSelectedTopup = aTopup;
		int httpTask = mapPaymentProcedureHttpTask(mPaymentProcedure);
		if (isPaymentTask(httpTask)) {
			mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).
                    postTopupInitiationRequestPckg(mServerId,
                            mPaymentProcedure,
							getMgToken(),
							(int)aTopup.getId(),
							aTopup.getSku(),
							mOtherParam,
							new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

								@Override
								public void OnOkComplete(int aStatusCode, byte[] aResponse) {
									OnComplete(httpTask, aStatusCode, aResponse);
								}
							}));
		}
	}

	/**
	 * Sends the same initiation request but reports under KHttpTaskInitDifferReferenceGoogleTopup.
	 * OnComplete then posts the already held mPendingGooglePurchase with the new transaction id
	 * instead of buying again.
	 */
	private void initGWDifferReferenceTopup(STopUpDenomination aTopup) {
		
		NLog.d(KTag, "Executing purchase to wallet for value: " + aTopup.getValue() + " - sku: " + aTopup.getSku());

		mSelectedTopup = aTopup;

		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).
                postTopupInitiationRequestPckg(mServerId,
                        mPaymentProcedure,
						getMgToken(),
						(int)aTopup.getId(),
						aTopup.getSku(),
						mOtherParam,
						new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

							@Override
							public void OnOkComplete(int aStatusCode, byte[] aResponse) {
								OnComplete(KHttpTaskInitDifferReferenceGoogleTopup, aStatusCode, aResponse);
							}
						}));
	}

	/**
	 * Procedure 15 maps to KHttpTaskInitGoogleTopup (0). Every other value gives -1, which
	 * isPaymentTask rejects.
	 */
	private int mapPaymentProcedureHttpTask(short paymentProcedure) {
		switch (paymentProcedure) {
		case 15:
			return KHttpTaskInitGoogleTopup;
		}
		return -1;
	}
	
	/**
	 * True only for KHttpTaskInitGoogleTopup, so -1 and every other task index yields false.
	 */
	private Boolean isPaymentTask(int task) {
		switch (task) {
			case KHttpTaskInitGoogleTopup:
			return true;

			default:
			return false;
		}
	}
	
	/**
	 * If a pending transaction was saved for this SKU, its transaction id is reused and the
	 * purchase resumes with the pending-transaction message. Otherwise the open dialog is removed
	 * and a new server transaction is initiated.
	 */
	private void checkGoogleWalletTxnExists(STopUpDenomination aSelectedTopup) {
		NLog.d(KTag, "checkGoogleWalletTxnExists()");
		mSelectedTopup = aSelectedTopup;
		STransaction lastTransaction = mPrefsManager.getTransactionFromSku(mSelectedTopup.getSku());
		if (lastTransaction != null) {
			NLog.d(KTag, "Processing Google Wallet Pending Transaction");
			mToWalletTxnId = lastTransaction.getTxnId();
			processGoogleWalletPayment(true);
		}else{
			dismissOpenedDialog();
			NLog.d(KTag, "go to initTopup()");
			initTopup(mSelectedTopup);
		}
	}

	/**
	 * commitAllowingStateLoss lets the removal run from network and billing callbacks even after
	 * state has been saved. mOpenedDialog keeps pointing at the removed dialog.
	 */
	private void dismissOpenedDialog(){
		if(mOpenedDialog != null){
			getFragmentManager().beginTransaction().remove(mOpenedDialog).commitAllowingStateLoss();
		}
	}
	
	/**
	 * Without a manifest license key the purchase cannot run, and a no-permission dialog is shown.
	 * Otherwise a fresh payload and a new executor for the selected SKU are created and executed.
	 * The loading text depends on whether a pending transaction is being resumed.
	 */
	private void processGoogleWalletPayment(boolean aOldTxn) {
		NLog.d(KTag, "processGoogleWalletPayment() aOldTxn: " + aOldTxn);
		mGoogleLicenseKey = ManifestData.getGplusLicenseKey(this);
		if (mGoogleLicenseKey == null) {
			SdkUtils.showStatusDialog(this,
					getString(SdkUtils.msgAppNoOpPerm),
					false);
		} else {
			mGoogleDevPayload = genGoogleDevPayload();

			NLog.d(KTag, String.format("Executing Google Wallet payment - SKU: %s  Dev Payload: %s  License: %s", mSelectedTopup.getSku(), mGoogleDevPayload, mGoogleLicenseKey));
			mGoogleWallet = GoogleWalletPaymentExecutor.getInstance(RaltatecTopupActivity.this,
					mGoogleLicenseKey, mSelectedTopup.getSku(),
					mGoogleDevPayload,
					mGwListener);
			mGoogleWallet.execute();

			String msg;
			if (aOldTxn) {
				msg = getString(SdkUtils.msgProcessingPendingTxn);
			}else{
				msg = getString(SdkUtils.lblWaitThirdPartyStr);
			}
			showLoadingDialog(msg, true);
		}
	}
	
	private String genGoogleDevPayload() {
		// 130 random bits written in base 32 give at most 26 characters, since 130 / 5 = 26.
		// Leading zero digits are dropped, so shorter strings are possible.
		return new BigInteger(130, mRandom).toString(32);
	}
	
	/**
	 * Does nothing without a pending purchase. The transaction is saved before posting, so a later
	 * checkGoogleWalletTxnExists for the same SKU can resume it if confirmation never completes.
	 */
	private void topupUserOnGooglePurchase() {
		if (mPendingGooglePurchase != null) {

			NLog.d(KTag, String.format("topupUserOnGooglePurchase - attempt %d of %d...", mTopupAttemtps, mMaxTopupAttempts));

			STransaction transaction = new STransaction(mToWalletTxnId,
					mPendingGooglePurchase.getOrderId(),
					mPendingGooglePurchase.getSku(),
					mPointAmount,
					mOtherParam);
			mPrefsManager.savePendingTransaction(transaction);

			// The reference joins five fields with pipes, in the order
			// SKU|orderId|developerPayload|purchaseToken|packageName.
			final String reference = String.format("%s|%s|%s|%s|%s",
					mPendingGooglePurchase.getSku(),
					mPendingGooglePurchase.getOrderId(),
					mPendingGooglePurchase.getDeveloperPayload(),
					mPendingGooglePurchase.getToken(),
					mPackageName);

			// Testing
			if(madeItFail){
				hideLoadingDialog();
				SdkUtils.showStatusDialog(RaltatecTopupActivity.this, "Test Error", true);
			}
			else{
				// The server's answer reaches handleGoogleWalletTransactionResult through the
				// KHttpTaskConfirmGplayTransaction branch of OnComplete.
				mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).
						postExpressTopupRequestPckg(mToWalletTxnId,
								reference,
								getMgToken(),
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

									@Override
									public void OnOkComplete(int aStatusCode, byte[] aResponse) {
										OnComplete(KHttpTaskConfirmGplayTransaction, aStatusCode, aResponse);     //Stage 2
									}
								}));
			}
		}
	}

    /**
     * Requests the rate list for the current procedure and preset SKU. The response goes to
     * handleGetRateItems. The connecting dialog is shown after the request is queued.
     */
    public void getBillingRates(String aOtherParam){
        mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(RaltatecTopupActivity.this).
				getBillingRates(mPaymentProcedure,
								getMgToken(),
								mSku,
								aOtherParam,
								new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

                                    @Override
                                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                        OnComplete(KHttpTaskGetItems, aStatusCode, aResponse);
                                    }
                        }));
        showConnectingToPlatformDialog(false);
    }

	@Override
	public void onDestroy() {
		NLog.d(KTag, "onDestroy()");
		super.onDestroy();
		for(Call hreq:mCallList){
			hreq.cancel();
		}
		
		if(mGoogleWallet != null)
			mGoogleWallet.dispose();
	}
	
	private boolean madeItFail = false;
	/*
	 * Handle In-App Billing
	 */
	
	private IGoogleWalletPaymentListener mGwListener = new IGoogleWalletPaymentListener() {

		@Override
		public boolean onPaymentState(GoogleWalletPaymentExecutor aGwExecutor, byte aGwState,
				TError aError, Purchase aPurchase) {
			switch (aGwState) {
			case 0: // setup
				NLog.d(KTag, "EGwStateSetup - err: " + aError.toString());
				break;

			case 1: // query inventory
				NLog.d(KTag, "EGwStateQueryInventory - err: " + aError.toString());
				break;

			case 4: // purchase available
				NLog.d(KTag, "EGwStatePurchaseAvailable - err: " + aError.toString());
				break;

			case 2: // purchase complete
				NLog.d(KTag, "EGwStatePurchaseComplete - err: " + aError.toString());
				
				// A purchase that is already owned skips the payload check. mGoogleDevPayload is
				// regenerated on every processGoogleWalletPayment, so an earlier purchase's
				// payload would not match.
				if (aError == TError.KErrNone || aError == TError.KErrAlreadyExists) {
					String selectedSku = mSelectedTopup.getSku();
					String sku = aPurchase.getSku();
					String orderId = aPurchase.getOrderId();
					String devPayload = aPurchase.getDeveloperPayload();
					String purchaseToken = aPurchase.getToken();
					NLog.d(KTag, String.format("SKU: %s  order id: %s  payload: %s  purchaseToken: %s", sku, orderId, devPayload, purchaseToken));
					
					// A purchase for a different SKU than the selected denomination is rejected
					// before any server call.
					if (selectedSku.compareTo(sku) != 0) {

						NLog.e(KTag, String.format("Mismatched SKU - Expected: %s  Found: %s", mSelectedTopup.getSku(), sku));
						SdkUtils.showStatusDialog(RaltatecTopupActivity.this,
								getString(SdkUtils.msgTransInvalid),
								true);
						return false;
					}
					else if (aError == TError.KErrAlreadyExists || mGoogleDevPayload.compareTo(devPayload) == 0) {
						String json = aPurchase.getOriginalJson();
						String signature = aPurchase.getSignature();
						// Verify the signature to make sure the purchase was not tampered with.
						final boolean verified = GoogleWalletSignatureVerification.verify(mGoogleLicenseKey, json, signature);
						if (!verified) {
							NLog.e(KTag, "Google Wallet transaction response signature mismatch");
							String statusMessage = getString(SdkUtils.msgTransVerifyFail);
							SdkUtils.showStatusDialog(RaltatecTopupActivity.this, statusMessage, true);
						}else {
							STransaction lastTransaction = null;

							lastTransaction = mPrefsManager.getTransactionFromSku(mSelectedTopup.getSku());

							// If the saved pending transaction for this SKU has the same order id
							// as this purchase, it is removed and a new server transaction is
							// initiated for the purchase. Otherwise the purchase is posted right
							// away under the current mToWalletTxnId.
							if (lastTransaction != null){

								NLog.d(KTag, "MPG is exists, check reference");
								final String lsGoogleOrderId = lastTransaction.getGoogleOrderId();

								if (!lsGoogleOrderId.isEmpty() && lsGoogleOrderId.equals(aPurchase.getOrderId())) {

                                    NLog.d(KTag, "Google Wallet order id is different, create new init and delete old transaction");
                                    mPrefsManager.removePendingTransactionFromSku(lastTransaction.getSku());
                                    mPendingGooglePurchase = aPurchase;
									initGWDifferReferenceTopup(mSelectedTopup);
									return false;
								}
							}

							mPendingGooglePurchase = aPurchase;
							mTopupAttemtps = 0;
							topupUserOnGooglePurchase();

						}
					}else {
						NLog.e(KTag, String.format("Mismatched dev payload - Expected: %s  Found: %s", mGoogleDevPayload, devPayload));

						SdkUtils.showStatusDialog(RaltatecTopupActivity.this,
								getString(SdkUtils.msgTransInvalid),
								true);
						return false;
					}
				} else if (aError == TError.KErrGeneral) {
					NLog.e(KTag, "Google Wallet transaction error");

					String statusMessage = getString(SdkUtils.msgNoTopupOptions);
					SdkUtils.showStatusDialog(RaltatecTopupActivity.this, statusMessage, true);
					return false;
				}
				break;

			case 3: // consume
				NLog.d(KTag, "EGwStateConsume - err: " + aError.toString());

				// The saved pending transaction is removed for both error values, and the success
				// dialog is shown in either case.
				mPrefsManager.removePendingTransactionFromSku(mSelectedTopup.getSku());
				hideLoadingDialog();
				if (aError == TError.KErrAlreadyExists) {
					dismissOpenedDialog();
					openTopupDialog(TopupDialogFragment.TopupDialogEnum.PurchaseSuccess, mSelectedTopup);
				}else {
					dismissOpenedDialog();
					openTopupDialog(TopupDialogFragment.TopupDialogEnum.PurchaseSuccess, mSelectedTopup);
				}
				break;

			default:
				return false;
			}

			return true;
		}
	};

    /**
     * Does nothing when isDialogAlreadyOpened reports the channel dialog as open. A single channel
     * is opened directly; two or more show the chooser dialog.
     */
    private void openPaymentChannelsDialog(){
		NLog.d(KTag, "openPaymentChannelsDialog()");

        if(!isDialogAlreadyOpened(mOpenedDialog, "PaymentChannelsDialogFragment")) {

            if (mSupportedChannelList != null && mSupportedChannelList.size() > 0) {
                if (mSupportedChannelList.size() == 1) {

					NLog.d(KTag, "Only one web channel is supported. Immediately open the view.");
                    SSupportedChannel chan = mSupportedChannelList.get(0);
                    RaltatecAndroidSdk.getInstance(this)
                                       .events()
                                       .onNavigate(chan.getLabel());

					// For the default channel with a preset SKU and a positive amount, rates are
					// fetched so handleGetRateItems can pick the match without a dialog. Otherwise
					// the denomination list opens.
					if(chan.getType().equals("default")){

						NLog.d(KTag, "Only default channel is supported. Open Google Wallet");
						mPaymentProcedure = 15;
                        if((mSku != null && !mSku.isEmpty()) && mPointAmount > 0){
							getBillingRates(mOtherParam);
                        }else{
                            openDenominationDialog();
                        }

					}else if(chan.getType().equals("web")){

						NLog.d(KTag, "Launching other topup page - url: " + chan.getUrl());
						// With only one channel there is no list to go back to, so dismissing the
						// web view finishes the activity.
						launchWebviewActivity(chan.getUrl(),
								Constants.KMgTopupWebViewRequestCode,
								new BaseDialogFragment.MGDialogFragmentListener() {

									@Override
									public void onDismiss() {
										finish();
									}
								});
					}

                }else{
                    final PaymentChannelsDialogFragment popupDialog = PaymentChannelsDialogFragment.newInstance(this, mShowedPaymentChannels, mSku, mDescription);
                    popupDialog.setPaymentChannelsDialogFragmentListener(new PaymentChannelsDialogFragment.PaymentChannelsDialogFragmentListener() {

                        @Override
                        public void onChannelSelected(SSupportedChannel channel) {
                            NLog.d(KTag, "onChannelSelected: " + channel.getLabel());

                            RaltatecAndroidSdk.getInstance(RaltatecTopupActivity.this)
                                    .events()
                                    .onNavigate(channel.getLabel());

                            // The chooser is closed only when no SKU and amount were preset. With
                            // a preset, it stays open while rates load.
                            if(mSku == null || mSku.isEmpty() || mPointAmount == 0){
                                popupDialog.dismiss();
                            }

                            if(channel.getType().equals("default")){

                                mPaymentProcedure = 15;
                                if((mSku != null && !mSku.isEmpty()) && mPointAmount > 0){

                                    getBillingRates(mOtherParam);
                                }else{
                                    openDenominationDialog();
                                }

                            }else if(channel.getType().equals("web")){

                                NLog.d(KTag, "Launching other topup page - url: " + channel.getUrl());

								launchWebviewActivity(channel.getUrl(),
										Constants.KMgTopupWebViewRequestCode,
										new BaseDialogFragment.MGDialogFragmentListener() {

											@Override
											public void onDismiss() {
												// With several channels, closing the web page brings
												// the chooser back.
												openPaymentChannelsDialog();
											}
										});
                            }
                        }
                    });
                    // The list is set before showing, and the previous dialog is removed first so
                    // the new one replaces it.
                    popupDialog.setSupportedChannelList(mSupportedChannelList);

                    dismissOpenedDialog();
                    popupDialog.showDialog(getFragmentManager());
                    mOpenedDialog = popupDialog;
                }
            }
        }
    }

    private void openTopupDialog(TopupDialogFragment.TopupDialogEnum aTopupEnum, final STopUpDenomination aItem) {
        openTopupDialog(aTopupEnum, aItem, false, null);
    }

	/**
	 * Buy Now sends a new initiation for the item. Cancel returns the selected SKU, other param,
	 * value and in-game value with RESULT_OK and finishes. Dismissal finishes in channel mode 1,
	 * goes to the channels when a SKU and amount were preset, and otherwise goes to the
	 * denominations.
	 */
	private void openTopupDialog(TopupDialogFragment.TopupDialogEnum aTopupEnum,
                                 final STopUpDenomination aItem,
                                 boolean aTopupFromMGWallet,
                                 SMember aMember){

        if(!isDialogAlreadyOpened(mOpenedDialog, "TopupDialogFragment")) {

            final TopupDialogFragment popupDialog = TopupDialogFragment.newInstance(RaltatecTopupActivity.this, aTopupEnum, aItem, aMember);
            popupDialog.setClickHandler(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dismissOpenedDialog();

                    if (v == popupDialog.getBtnBuyNow()) {
                        initTopup(aItem);
                    } else if (v == popupDialog.getBtnCancel()) {

                        Intent intent = new Intent();
                        intent.putExtra("id.co.raltatec.android.sdk.topup.sku", mSelectedTopup.getSku());
                        intent.putExtra("id.co.raltatec.android.sdk.topup.otherParam", (mOtherParam == null? "" : mOtherParam));
                        intent.putExtra("id.co.raltatec.android.sdk.topup.pointAmount",mSelectedTopup.getValue());
                        intent.putExtra("id.co.raltatec.android.sdk.topup.inGameValue",mSelectedTopup.getInGameValue());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {

                @Override
                public void onDismiss() {
                    if (mShowedPaymentChannels == 1){
                        finish();
                    }else if((mSku != null && !mSku.isEmpty()) && mPointAmount != 0){
                        openPaymentChannelsDialog();
                    }else{
                        openDenominationDialog();
                    }
                }
            });

            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;

        }
	}

    /**
     * Rates are always requested, but the grid dialog and its adapter are created only without a
     * preset SKU and amount. handleGetRateItems uses the adapter only in that same case.
     */
    private void openDenominationDialog(){
        NLog.d(KTag, "Open Topup Denomination Dialog");

        if(!isDialogAlreadyOpened(mOpenedDialog, "TopupDenominationDialogFragment")) {

            // Make sure the rates list is clean
            rates.clear();

			final TopupDenominationDialogFragment popupDialog = TopupDenominationDialogFragment.newInstance(RaltatecTopupActivity.this);
			popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {

                @Override
                public void onDismiss() {
                    // In channel mode 1 the user returns to the channels only when there is more
                    // than one channel; otherwise the activity finishes.
                    if (mShowedPaymentChannels == 1) {
                        if (mSupportedChannelList.size() > 1) {
                            openPaymentChannelsDialog();
                        }else{
                            finish();
                        }
                    }else{
                        rates.clear();
                        openPaymentChannelsDialog();
                    }
                }
            });

			if(mSku == null || mSku.isEmpty() || mPointAmount == 0) {
				ratesAdapterList = new TopupDenominationAdapter(this, rates);
				popupDialog.setGvDenominationAdapter(ratesAdapterList);
				popupDialog.setGvDenominationItemClickListener(this);

				dismissOpenedDialog();
				popupDialog.showDialog(getFragmentManager());
				mOpenedDialog = popupDialog;
			}
            getBillingRates(mOtherParam);
        }
    }

	/**
	 * Retries while fewer than mMaxTopupAttempts have been made. Starting from 0, failures run
	 * attempts at 0, 1 and 2, then the counter reaches 3 and the next failure returns false, so
	 * the caller shows the error.
	 */
	private boolean doRetryExpress(){
		boolean retry = true;
		if (mTopupAttemtps < mMaxTopupAttempts && mPendingGooglePurchase != null){
			NLog.d(KTag, "Google purchase topup failed, retrying...");
			mBackDisallowed = true;
			topupUserOnGooglePurchase();
			mTopupAttemtps++;
		}else{
			NLog.d(KTag, "Google purchase topup failed, max attempts reached, will not retry.");
			retry = false;
		}

		return retry;
	}

	/**
	 * A validation failure or a null body triggers a retry, and the error is shown only once
	 * retries run out. A success response consumes the purchase. -2202 and 999999 consume it
	 * through consumePendingPurchase. -405 and other errors show a message.
	 */
	private void handleGoogleWalletTransactionResult(int aStatusCode, byte[] aResponse){

		NLog.d(KTag, "Google Play topup transaction response...");
		String validateStatus = SdkUtils.validateResponse(this, aStatusCode, aResponse);

		if (validateStatus != null) {
			boolean retry = doRetryExpress();
			if(!retry){
				SdkUtils.showStatusDialog(this, validateStatus, true);
			}

		} else if (aResponse != null) {
			TopupExpressResponse resp = MgSdkResponseParser.ToResponse(aResponse, TopupExpressResponse.class);
			if (resp.getError() == TError.KErrNone.Number()) {
				// Consume on success response
				NLog.d(KTag, "OnComplete - Consuming Success Transaction");
				// Back stays locked until the consume result arrives through the billing
				// listener's consume state.
				mBackDisallowed = true;
				mGoogleWallet.consumePurchase(mPendingGooglePurchase);

			} else if(resp.getError() == -2202) { //Payment pending
				// Consume on pending success response
				NLog.d(KTag, "OnComplete - Consuming Pending Success Transaction");

				mBackDisallowed = true;
				mGoogleWallet.consumePendingPurchase(mPendingGooglePurchase);
			}else if(resp.getError() == 999999) {
				// Consume on test transaction response
				NLog.d(KTag, "OnComplete - Consuming Test Transaction Succeed");

				mBackDisallowed = true;
				mGoogleWallet.consumePendingPurchase(mPendingGooglePurchase);
			}else if(resp.getError() == -405) {
				NLog.d(KTag, "OnComplete - Operation not supported");
				hideLoadingDialog();
				SdkUtils.showStatusDialog(this,
						getString(SdkUtils.msgMethodNotSupported),
						true);
			}else {
				NLog.d(KTag, String.format("OnComplete - error: %s, message: %s", resp.getError(), resp.getMessage()));
				
				// Keep the Raltatec transaction ID to show it with the error
				if (resp.getResult() != null && resp.getResult().getTxnId() != null)
					mToWalletTxnId = resp.getResult().getTxnId();
				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, getErrorMessage(resp.getErrorCode()), true);
			}
		}else{
			boolean retry = doRetryExpress();
			if(!retry){
				// Once retries are exhausted with no body, the purchase is dropped so no further
				// retry can post it.
				mPendingGooglePurchase = null;
				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, getString(SdkUtils.msgTransInvalid), true);
			}
		}
	}

	/**
	 * With a preset SKU and amount, the first rate matching both the SKU and the value starts the
	 * purchase. With none matching, the dialog is closed and no-options is shown. Without a
	 * preset, every rate goes into the grid.
	 */
	private void handleGetRateItems(int aStatusCode, byte[] aResponse){
		RateListResponse resp = MgSdkResponseParser.ToResponse(aResponse, RateListResponse.class);
		if(resp == null) {

			SdkUtils.showStatusDialog(this,
					getString(SdkUtils.msgFailedToConnectPleaseTryAgain),
					true);

		} else if (resp.getRates() == null) {

			SdkUtils.showStatusDialog(this,
					getString(SdkUtils.msgNoTopupOptions),
					true);

		}else {

			if((mSku != null && !mSku.isEmpty()) && mPointAmount != 0) {
				for (STopUpDenomination rate:resp.getRates()) {
					// The value must equal mPointAmount as well. A rate with the right SKU but,
					// for example, value 100 against a preset of 50 is skipped.
					if (rate.getSku().equals(mSku) && rate.getValue() == mPointAmount) {
						int httpTask = mapPaymentProcedureHttpTask(mPaymentProcedure);
						if(isPaymentTask(httpTask)){
							if(httpTask == KHttpTaskInitGoogleTopup) {
								checkGoogleWalletTxnExists(rate);
							}
						}
						return;
					}
				}

				NLog.d(KTag, "Item Not Found");
				dismissOpenedDialog();
				SdkUtils.showStatusDialog(this,
						getString(SdkUtils.msgNoTopupOptions),
						true);
			}else{
				NLog.d(KTag, "No Item Choosed before, fill in rates");
				rates.addAll(resp.getRates());
				// Refreshes the adapter created in openDenominationDialog so the new rates show in
				// the grid.
				ratesAdapterList.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Uses the default transaction-failed text and adds a line "ID: " followed by mToWalletTxnId
	 * when that id is non-empty.
	 */
	private String getErrorMessage(int aErrorCode) {
		int stringId = SdkUtils.msgTransactionFailedDefault;
		if (mToWalletTxnId != null && !mToWalletTxnId.isEmpty())
			return getString(stringId) + "\nID: " + mToWalletTxnId;
		else
			return getString(stringId);
	}
}
