/*
 * Declares state for an Amazon Appstore payment executor: a request code, listener, receipt,
 * payload, target SKU and activity. The private constructor blocks creation from outside the
 * class.
 */
package id.co.raltatec.android.sdk.payment;

import android.app.Activity;

/**
 * Singleton class to handle payment execution using Amazon AppStore.
 */
public class AmazonPaymentExecutor {

	public final static int ACTIVITY_REQUEST_CODE = 10002;

	protected IAmazonPaymentListener mListener;

	private String mReceipt;
	private String mDevPayload;
	private String mTargetSku;

	private Activity mActivity;

	private static final String KTag = "AmazonPaymentExecutor";

	private static AmazonPaymentExecutor mInstance;

	private AmazonPaymentExecutor() {
	}

}
