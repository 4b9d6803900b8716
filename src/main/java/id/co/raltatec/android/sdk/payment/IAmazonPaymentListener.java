package id.co.raltatec.android.sdk.payment;

/**
 * The state constants are bytes numbered 0 to 3 in the order the executor resolves them.
 */
public interface IAmazonPaymentListener {
    /**
     * Labels defining the state of the executor resolver
     */
    byte EAmazonStateProductData = 0;
    byte EAmazonStateUserData = 1;
    byte EAmazonStatePurchase = 2;
    byte EAmazonStatePurchaseUpdates = 3;
}
