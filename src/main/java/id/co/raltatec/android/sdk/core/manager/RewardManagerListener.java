/*
 * Callback receiving a reward request's TError result and status message.
 */
package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

public interface RewardManagerListener {
	public void onFinished(TError aError, String aStatusMsg);
}
