package id.co.raltatec.android.payment.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.Purchase;
import com.android.vending.iab.InAppBillingService;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import org.json.JSONException;

/**
 * Buys and consumes one Google Play in-app product. The service's answers reach the listener on the main thread
 * after the call that asked for them has returned. Purchase signatures are not checked here: the caller checks them
 * with GoogleWalletSignatureVerification and the licence key.
 */
public class GoogleWalletPaymentExecutor {
    private static final String KTag = "GoogleWalletPaymentExecutor";

    /**
     * Request code of the Google Play purchase screen.
     */
    private static final int KRequestPurchase = 10001;

    /**
     * These values must match the state numbers listed in IGoogleWalletPaymentListener; change
     * both together.
     */
    private static final byte EGwStateSetup = 0;
    private static final byte EGwStateQueryInventory = 1;
    private static final byte EGwStatePurchaseComplete = 2;
    private static final byte EGwStateConsume = 3;
    private static final byte EGwStatePurchaseAvailable = 4;

    /**
     * Because answers are posted to the main looper, they arrive after the calling method returns,
     * even when it is called on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private String mSku;
    private String mDevPayload;
    private IGoogleWalletPaymentListener mListener;

    /**
     * Returns a new executor for the SKU; nothing starts before execute().
     */
    public static GoogleWalletPaymentExecutor getInstance(Activity aActivity, String aBase64LicenseKey, String aSku,
            String aDevPayload, IGoogleWalletPaymentListener aListener) {
        // Each call returns a new executor. The licence key is not kept, so checking signatures is
        // left to the caller.
        GoogleWalletPaymentExecutor executor = new GoogleWalletPaymentExecutor();
        executor.mActivity = aActivity;
        executor.mSku = aSku;
        executor.mDevPayload = aDevPayload;
        executor.mListener = aListener;
        return executor;
    }

    /**
     * Sets up billing and queries the owned purchases. An owned SKU is reported as purchase complete with
     * KErrAlreadyExists; otherwise its purchase screen is started.
     */
    public void execute() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A false answer at setup stops the flow before any purchases are read.
                if (!notifyState(EGwStateSetup, TError.KErrNone, null)) {
                    return;
                }

                Purchase owned = null;
                for (String[] data : InAppBillingService.getPurchases()) {
                    try {
                        Purchase purchase = new Purchase(data[0], data[1]);
                        if (purchase.getSku().equals(mSku)) {
                            // If several purchases match the SKU, the last one read wins.
                            owned = purchase;
                        }
                    } catch (JSONException e) {
                        // An unreadable entry is skipped and the rest are still scanned.
                        NLog.e(KTag, "Unreadable purchase", e);
                    }
                }
                if (!notifyState(EGwStateQueryInventory, TError.KErrNone, null)) {
                    return;
                }

                if (owned != null) {
                    NLog.d(KTag, "Already owned: " + mSku);
                    // An owned SKU never opens the purchase screen; the listener decides whether
                    // to consume it.
                    notifyState(EGwStatePurchaseComplete, TError.KErrAlreadyExists, owned);
                } else if (notifyState(EGwStatePurchaseAvailable, TError.KErrNone, null)) {
                    // The purchase screen starts only if the listener returned true for state 4.
                    mActivity.startActivityForResult(InAppBillingService.getBuyIntent(mSku, mDevPayload), KRequestPurchase);
                }
            }
        });
    }

    /**
     * Returns true when the result is the purchase screen's; the purchase is then reported as purchase complete.
     */
    public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        // Without a listener, for example after dispose, the result is not claimed, so the caller
        // can handle it elsewhere.
        if (aRequestCode != KRequestPurchase || mListener == null) {
            return false;
        }

        String json = aData == null ? null : aData.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String signature = aData == null ? null : aData.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
        // A missing response extra counts as OK; -1 means no data Intent came back at all.
        int response = aData == null ? -1 : aData.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_OK);
        NLog.d(KTag, "Purchase result: " + aResultCode + " response: " + response);

        // Cancel is checked first, so a cancelled screen reports KErrCancel whatever the response
        // code says.
        if (aResultCode == Activity.RESULT_CANCELED) {
            notifyState(EGwStatePurchaseComplete, TError.KErrCancel, null);
        } else if (aResultCode != Activity.RESULT_OK || response != InAppBillingService.BILLING_RESPONSE_RESULT_OK
                || json == null || signature == null) {
            notifyState(EGwStatePurchaseComplete, TError.KErrGeneral, null);
        } else {
            try {
                notifyState(EGwStatePurchaseComplete, TError.KErrNone, new Purchase(json, signature));
            } catch (JSONException e) {
                NLog.e(KTag, "Unreadable purchase", e);
                notifyState(EGwStatePurchaseComplete, TError.KErrGeneral, null);
            }
        }
        return true;
    }

    public void consumePurchase(final Purchase aPurchase) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null purchase is reported as not owned without calling the service.
                int response = aPurchase == null ? InAppBillingService.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
                        : InAppBillingService.consume(aPurchase.getToken());
                // Any response other than OK is reported as KErrNotFound.
                notifyState(EGwStateConsume,
                        response == InAppBillingService.BILLING_RESPONSE_RESULT_OK ? TError.KErrNone : TError.KErrNotFound,
                        aPurchase);
            }
        });
    }

    /**
     * Consumes a purchase the server holds as pending; reported like consumePurchase.
     */
    public void consumePendingPurchase(Purchase aPurchase) {
        consumePurchase(aPurchase);
    }

    /**
     * Drops the answers not yet delivered; the executor reports nothing afterwards.
     */
    public void dispose() {
        // Passing null removes every pending runnable on this handler.
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mActivity = null;
    }

    private boolean notifyState(byte aState, TError aError, Purchase aPurchase) {
        // Returns false when there is no listener, which stops every flow.
        return mListener != null && mListener.onPaymentState(this, aState, aError, aPurchase);
    }
}
