package id.co.raltatec.android.payment.google;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;

/**
 * Receives each billing step. States: 0 setup, 1 query inventory, 2 purchase complete, 3 consume, 4 purchase
 * available. Returning false stops the steps that follow.
 */
public interface IGoogleWalletPaymentListener {
    /**
     * Called on the main thread. aPurchase is null in every state except purchase complete and
     * consume.
     */
    boolean onPaymentState(GoogleWalletPaymentExecutor aGwExecutor, byte aGwState, TError aError, Purchase aPurchase);
}
