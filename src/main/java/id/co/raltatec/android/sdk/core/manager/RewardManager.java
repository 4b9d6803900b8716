/*
 * Handles per-character reward requests, checked against the reward types that initialization
 * saved in shared preferences. Each public method reads the stored token and last server ID and
 * posts one request through the OkHttp request factory. In the callback it validates the status,
 * parses the body and checks its error field. A successful claim removes the reward type from the
 * stored comma-separated list and appends the character ID in parentheses to that type's
 * received-member string. doNotifyReward and doCheckRewardAvailable refuse locally with
 * KErrNotFound when the type is not stored, while doNotifyRewardSuccess reports nothing back.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.NotifyRewardListener;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.CheckRewardResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.NotifyRewardResponse;

public class RewardManager {
	
	private static final String KTag = "RewardManager";
	
	private static RewardManager mInstance = null;
	/**
	 * Always set to the application context of the latest caller, so the singleton holds no
	 * Activity.
	 */
	private Context mContext;
	private SharedPreferencesManager mPrefsManager;

	public static RewardManager getInstance(Context aContext){
		if (mInstance == null){
			mInstance = new RewardManager(aContext.getApplicationContext());			
		}
		mInstance.mContext = aContext.getApplicationContext();
		return mInstance;
	}
	
	private RewardManager(Context aContext)
	{
		mPrefsManager = SharedPreferencesManager.getInstance(aContext);
	}
	
	/**
	 * Claims aRewardType for aCharId and passes aParams through unchanged. The listener gets
	 * KErrNotFound locally, KErrGeneral with the validation text or a resource message on failure,
	 * or KErrNone with the server's reward message after the preferences are updated.
	 */
	public void doNotifyReward(final String aCharId, final String aRewardType, String aParams, final RewardManagerListener listener){
		NLog.d(KTag, "doNotifyReward() called.");
		final String rewardTypes = mPrefsManager.loadRewardTypes();
		// Read before the request is posted, so the append on success builds on the value as it
		// stood when the call began.
		final String receivedRewardMembers = mPrefsManager.loadReceivedRewardMembers(aRewardType);
		
		// contains is a plain substring test on the stored comma-joined string, not a match on
		// whole entries.
		if(rewardTypes == null || rewardTypes.isEmpty() || !rewardTypes.contains(aRewardType)){
			NLog.d(KTag, "rewardTypes: "+rewardTypes);
			listener.onFinished(TError.KErrNotFound, "Reward type not found");
			return;
		}
		
		final String token = mPrefsManager.loadMgToken();
		final long serverId = mPrefsManager.loadLastServerId();
				
		MgSdkOkHttp3RequestFactory.getInstance(mContext)
		.postNotifyRewardRequestPckg(serverId, aCharId, token, aRewardType, aParams, new MgSdkOkHttp3RequestFactory.MOkHttpListener(){
			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				NLog.d(KTag, "doNotifyReward() complete ");
				String ERROR_MESSAGE = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
	    		if (ERROR_MESSAGE != null)	    		{
	    						    			
					listener.onFinished(TError.KErrGeneral, ERROR_MESSAGE);
					
	    		} else {
	    			
		    		NotifyRewardResponse nrResponse = MgSdkResponseParser.ToResponse(aResponse, NotifyRewardResponse.class);
		    		if(nrResponse == null){
		    			NLog.d(KTag, "nrResponse == null");
	    				listener.onFinished(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
		    		}else{		    			
		    			
		    			NLog.d(KTag, "doNotifyReward::OnComplete - error: "+nrResponse.getError()+"");
		    			NLog.d(KTag, "doNotifyReward::OnComplete - message: "+nrResponse.getMessage());
		    			
		    			int err = nrResponse.getError();
		    			if (err != TError.KErrNone.Number())
		    			{
		    				listener.onFinished(TError.KErrGeneral, mContext.getString(SdkUtils.msgFailAccessServer));		    			
		    			}
		    			else
		    			{
		    				
		    				String newRewardTypes = storedTypesWithout(aRewardType);
		    				mPrefsManager.saveRewardTypes(newRewardTypes);
		    				
		    				// Members accumulate as parenthesised IDs: stored "(7)" with aCharId
		    				// "9" becomes "(7)(9)".
		    				String newReceivedRewardMembers = receivedRewardMembers+"("+aCharId+")";
		    				mPrefsManager.saveReceivedRewardMembers(aRewardType, newReceivedRewardMembers);
		    				
		    				listener.onFinished(TError.KErrNone, nrResponse.getRewardMessage());
		    			}
		    		}
	    		}
			}
		});	
	}
	
	/**
	 * Asks the server whether aRewardType is available to aCharId and returns the reward string
	 * with KErrNone; every failure path reports null.
	 */
	public void doCheckRewardAvailable(final String aCharId, final String aRewardType, final NotifyRewardListener aListener){
		NLog.d(KTag, "doCheckRewardAvailable() called.");
		final String rewardTypes = mPrefsManager.loadRewardTypes();
		
		if(rewardTypes == null || rewardTypes.isEmpty() || !rewardTypes.contains(aRewardType)){
			NLog.d(KTag, "rewardTypes: "+rewardTypes);
			aListener.onFinished(TError.KErrNotFound, null);
			return;
		}
		
		final String token = mPrefsManager.loadMgToken();
		final long serverId = mPrefsManager.loadLastServerId();
				
		MgSdkOkHttp3RequestFactory.getInstance(mContext)
		.postCheckRewardAvailableRequestPckg(serverId, aCharId, token, aRewardType, new MgSdkOkHttp3RequestFactory.MOkHttpListener(){
			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				NLog.d(KTag, "doCheckRewardAvailable() complete ");
				String ERROR_MESSAGE = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
	    		if (ERROR_MESSAGE != null)	    		{
	    			aListener.onFinished(TError.KErrGeneral, null);
	    		} else {
	    			
		    		CheckRewardResponse crResponse = MgSdkResponseParser.ToResponse(aResponse, CheckRewardResponse.class);
		    		if(crResponse == null){
		    			NLog.d(KTag, "nrResponse == null");
	    				aListener.onFinished(TError.KErrGeneral, null);
		    		}else{		    			
		    			
		    			NLog.d(KTag, "doNotifyReward::OnComplete - error: "+crResponse.getError()+"");
		    			NLog.d(KTag, "doNotifyReward::OnComplete - message: "+crResponse.getMessage());
		    			
		    			int err = crResponse.getError();
		    			if (err != TError.KErrNone.Number())
		    			{
		    				// An error number of -1 drops the type from the stored list, so later
		    				// calls for it stop at the local check with KErrNotFound; other errors
		    				// leave the list as it is.
		    				if(err == -1){
		    					String newRewardTypes = storedTypesWithout(aRewardType);
			    				mPrefsManager.saveRewardTypes(newRewardTypes);
		    				}
		    				aListener.onFinished(TError.KErrGeneral, null);		    			
		    			}
		    			else
		    			{
		    				// A success reply without a reward still counts as a failure for the
		    				// caller.
		    				if(crResponse.getReward() == null)
		    					aListener.onFinished(TError.KErrGeneral, null);
		    				else
		    					aListener.onFinished(TError.KErrNone, crResponse.getReward());
		    			}
		    		}
	    		}
			}
		});	
	}
	
	/**
	 * Confirms a delivered reward to the server without a listener or the local reward-type check.
	 * The stored types and member string change only on a validated reply whose error is
	 * KErrNone's number.
	 */
	public void doNotifyRewardSuccess(final String aCharId, final String aRewardType, final String aRewardId){
		NLog.d(KTag, "doNotifyRewardSuccess() called.");
		final String token = mPrefsManager.loadMgToken();
		final long serverId = mPrefsManager.loadLastServerId();
		final String receivedRewardMembers = mPrefsManager.loadReceivedRewardMembers(aRewardType);
		
		MgSdkOkHttp3RequestFactory.getInstance(mContext)
		.postNotifyRewardSuccessRequestPckg(serverId, aCharId, token, aRewardType, aRewardId, new MgSdkOkHttp3RequestFactory.MOkHttpListener(){
			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				// do nothing if it fails
				NLog.d(KTag, "doNotifyRewardSuccess() complete ");
				String ERROR_MESSAGE = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
	    		if (ERROR_MESSAGE == null) {
	    			
		    		MgBaseResponse nrResponse = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);
		    		if(nrResponse == null){
		    			NLog.d(KTag, "nrResponse == null");
		    		}else{		    			
		    			
		    			NLog.d(KTag, "doNotifyReward::OnComplete - error: "+nrResponse.getError()+"");
		    			NLog.d(KTag, "doNotifyReward::OnComplete - message: "+nrResponse.getMessage());
		    			
		    			int err = nrResponse.getError();
		    			if (err == TError.KErrNone.Number())
		    			{
		    				String newRewardTypes = storedTypesWithout(aRewardType);
		    				mPrefsManager.saveRewardTypes(newRewardTypes);
		    				
		    				String newReceivedRewardMembers = receivedRewardMembers+"("+aCharId+")";
		    				mPrefsManager.saveReceivedRewardMembers(aRewardType, newReceivedRewardMembers);
		    			}
		    		}
	    		}
			}
		});	
	}

	/**
	 * The reward types as stored now, less the whole given type: "ab" removed from "abc,ab" leaves
	 * "abc".
	 */
	private String storedTypesWithout(String aRewardType) {
		// Wrapping the list in commas lets one replace match whole entries at either end: removing
		// "x" from "x" gives ",x," then ",", and the regex strips that lone comma to an empty
		// string.
		return ("," + mPrefsManager.loadRewardTypes() + ",").replace("," + aRewardType + ",", ",").replaceAll("^,|,$", "");
	}
}
