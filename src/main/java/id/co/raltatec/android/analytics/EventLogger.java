/*
 * Fans out analytics events and app lifecycle callbacks to a set of channels, each stored under a
 * positive integer key, and keeps timing state in SharedPreferenceManager. Typed helpers such as
 * logPurchase or logMissionComplete build a parameter Bundle and pass it to the log overloads,
 * which write a debug line and then call the same method on every channel. activate, deactivate
 * and logLogin share stored activation times, so session and foreground durations come from the
 * gap between paired calls. Channels must be added before events or callbacks are sent, because
 * each call only reaches the channels registered at that moment.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class EventLogger
{
	private static final String
    TAG = "EventLogger";

	/**
	 * Channels keyed by the caller's id; iteration order over values() is unspecified, so channels
	 * cannot rely on being called before or after each other.
	 */
	private HashMap<Integer, IChannel>
    mChannels;
	
	/**
	 * Static, so the category is shared by every EventLogger instance in the process, not held per
	 * instance.
	 */
	private static String
    mCurrentCategory;
	
	private boolean
    mUseDefaultCategoryName;
	
	private Context
    mContext;
	
	private SharedPreferenceManager 
    mPrefManager;
	
	/**
	 * setUserAttributes runs here while no channel is registered yet, so it only re-saves the
	 * stored attributes; channels added later do not receive them from this call.
	 */
	public EventLogger(Context context)
	{
		mContext = context;
		mChannels = new HashMap<Integer, IChannel>();
		mUseDefaultCategoryName = false;
		this.mPrefManager = SharedPreferenceManager.getInstance(context);
		this.setUserAttributes(context, this.mPrefManager.getUserAttributes());
    }
    
    /**
     * Keys must be positive; a non-positive key throws IllegalArgumentException and a null channel
     * throws NullPointerException, each logged first. A second channel under an existing key
     * replaces the first one silently.
     */
    public void addChannel(int key, IChannel channel)
	{
        if(key <= 0){
            String msg = String.format("Channel key %d is invalid.", key);
            NLog.e(TAG, msg);
            throw new IllegalArgumentException(msg);
        }
        
        if(channel == null){
            String msg = "The channel is null or invalid.";
            NLog.e(TAG, msg);
            throw new NullPointerException(msg);
        }
        
		this.mChannels.put(key, channel);
	}
	
	/**
	 * Returns the removed channel, or null when nothing was stored under the key.
	 */
	public IChannel removeChannel(int key) {
		return this.mChannels.remove(key);
	}

    public IChannel getChannel(int key) {
		return this.mChannels.get(key);
	}
	
	public int getNumChannels() {
		return this.mChannels.size();
    }

    /**
     * Saves the attributes and pushes them to each current channel. Every registered channel must
     * be a BaseChannel, because the cast throws ClassCastException for any other IChannel.
     */
    public void setUserAttributes(Context context, Bundle userAttributesBundle) 
    {
        NLog.d(TAG, "setUserAttributes(context, userAttributesBundle) called");
        this.mPrefManager.saveUserAttributes(userAttributesBundle);

        for (IChannel channel : this.mChannels.values())
        {
            ((BaseChannel)channel).setUserAttribute(context, userAttributesBundle);
        }
    }

    /**
     * Clears only the stored attributes; channels that already received them are not told.
     */
    public void clearUserAttributes() 
    {
        this.mPrefManager.clearUserAttributes();
    }

    /**
     * Goes through SharedPreferenceManager.getInstance(context) rather than mPrefManager, so it
     * follows whatever instance that context yields.
     */
    public void setAddtionalAttribute(Context context,
        int sdkVerCode,
        String sdkVerName, 
        String advId, 
        String devId, 
        String city, 
        String country) 
    {
        SharedPreferenceManager.getInstance(context).setAddtionalAttribute(sdkVerCode, sdkVerName, advId, devId, city, country);
    }
	
	/**
	 * Packs the five probability and spend figures as floats under the GPGS attribute keys, then
	 * saves and forwards them through setUserAttributes like any other attribute bundle.
	 */
	public void setUserGPGSAttributes(Context context,
        float churnProbability,
        float highSpenderProbability,
        float spendPercentile,
        float spendProbability,
        float totalSpendNext28Days)
	{		
		Bundle userAttributesBundle = new Bundle();
        userAttributesBundle.putFloat(UserAttributes.GPGS_CHURN_PROBABILITY.toString(), churnProbability);
        userAttributesBundle.putFloat(UserAttributes.GPGS_HIGH_SPENDER_PROBABILITY.toString(), highSpenderProbability);
        userAttributesBundle.putFloat(UserAttributes.GPGS_SPEND_PERCENTILE.toString(), spendPercentile);
        userAttributesBundle.putFloat(UserAttributes.GPGS_SPEND_PROBABILITY.toString(), spendProbability);
        userAttributesBundle.putFloat(UserAttributes.GPGS_TOTAL_SPEND_NEXT_28_DAYS.toString(), totalSpendNext28Days);
        this.setUserAttributes(context, userAttributesBundle);
	}
	
	/**
	 * Order of the returned ids follows the HashMap and is unspecified.
	 */
	public Integer[] getChannelIds() {
		return this.mChannels.keySet().toArray(new Integer[0]);
	}
	
	public void setCurrentCategory(String name) {
		mCurrentCategory = name;
	}
	
	public static String getCurrentCategory() {
		return mCurrentCategory;
	}
	
	/**
	 * Only a switch from true to false clears the category to an empty string; turning it on, or
	 * setting the same value again, leaves the category as it is.
	 */
	public void setUseDefaultCategoryName(boolean use) {
		if(mUseDefaultCategoryName && !use)
			setCurrentCategory("");
		
		mUseDefaultCategoryName = use;
	}
	
	public boolean getUseDefaultCategoryName() {
		return mUseDefaultCategoryName;
	}

	/**
	 * Measures how long the app was in the background and hands that gap to each channel.
	 */
	public void activate(Context context){
		String msg = String.format("activate: - package: %s", context.getPackageName());
		NLog.d(TAG, msg);
		
		SharedPreferenceManager pref = SharedPreferenceManager.getInstance(context);
		
		//calculate app deactivate time
		long diffTime = 0;
		// Both this and deactivate divide the same clock by 1000, so stored activate and
		// deactivate times share one unit.
		long currentTime = NDateTimeUtils.GetCurrentDateTime()/1000;
		long deactivateTime = pref.getAppDeactivateTime();
		// Example: deactivate stored 1000 and now is 1300, so diffTime is 300 and the stored time
		// is reset. With no stored time, or a clock that has not moved past it, the channels get 0
		// and the stored value is kept.
		if (deactivateTime > 0 && currentTime > deactivateTime){
			diffTime = currentTime - deactivateTime;
			pref.resetAppDeactivateTime();
		}

		pref.setAppActivateTime(currentTime);
		
		String userId = UserAttributes.USER_ID.toString();
		// A user session is only timed once a user id attribute has been saved; without it
		// logUserSession skips the session event.
		if (pref.contains(userId)){
			NLog.d(TAG, "setUserActivateTime");
			pref.setUserActivateTime(currentTime);
		}
		
		for (IChannel channel : this.mChannels.values()) {
			channel.activate(context, diffTime);
		}
	}
	
	/**
	 * Mirror of activate: measures how long the app was in the foreground, records the deactivate
	 * time and logs the user session.
	 */
	public void deactivate(Context context){
		String msg = String.format("deactivate - package: %s", context.getPackageName());
		NLog.d(TAG, msg);

		SharedPreferenceManager pref = SharedPreferenceManager.getInstance(context);
		
		//calculate app active time
		long diffTime = 0;
		long currentTime = NDateTimeUtils.GetCurrentDateTime()/1000;
		long activateTime = pref.getAppActivateTime();
		// Example: activated at 2000 and now 2450 gives a diffTime of 450; the activate time is
		// then set to -1 so a repeated deactivate yields 0.
		if (activateTime > 0 && currentTime > activateTime){
			diffTime = currentTime - activateTime;
			pref.setAppActivateTime(-1); //setup to -1.
		}
	
		// activate reads this value on the next resume to compute the background gap.
		pref.setAppDeactivateTime(currentTime);
		
		//log user session
		logUserSession(context, currentTime);
	
		// Channels get their deactivate call only after the session event has been sent through
		// them.
		for (IChannel channel : this.mChannels.values()) {
			channel.deactivate(context, diffTime);
		}
	}
	
	public void onStart(Context context) {
		for( IChannel channel : this.mChannels.values() ) {
			channel.onStart(context);
		}
	}
	
	public void onStop(Context context) {
		for( IChannel channel : this.mChannels.values() ) {
			channel.onStop(context);	
		}
	}
	
	public void onDestroy(Context context) {
		for( IChannel channel : this.mChannels.values() ) {
			channel.onDestroy(context);	
		}
	}
	
	public void onBackPressed(Context context) {
		for( IChannel channel : this.mChannels.values() ) {
			channel.onBackPressed(context);	
		}
	}
	
	/**
	 * With default category naming on, the label becomes the current category before the channels
	 * resume, so events sent from their onResume already see it.
	 */
	public void onResume(Context context, String label) {
		if(this.getUseDefaultCategoryName()) {
			this.setCurrentCategory(label);
			NLog.d(TAG, "currently active category: " + this.getCurrentCategory());
		}
		
		for( IChannel channel : this.mChannels.values() ) {
			channel.onResume(context);	
		}
	}
	
	public void onPause(Context context) {
		for( IChannel channel : this.mChannels.values() ) {
			channel.onPause(context);	
		}
	}
	
	public void onSaveInstanceState(Context context, Bundle outState) {
		for( IChannel channel : this.mChannels.values() ) {
			channel.onSaveInstanceState(context, outState);
		}
	}

	public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
		for( IChannel channel : this.mChannels.values() ) {
			channel.onRestoreInstanceState(context, savedInstanceState);
		}
	}
	
	public void onNewIntent(Context context, Intent intent) {
		for( IChannel channel : this.mChannels.values() ) {
			channel.onNewIntent(context, intent);
		}
	}
    
    /**
     * The channels receive the bundle and action but not the id; the id only reaches them through
     * the open-push event logged afterwards.
     */
    public void onPushNotificationOpen(Context context, Bundle pushBundle, String id, String action) {
        for (IChannel channel : this.mChannels.values()) {
            channel.onPushNotificationOpen(context, pushBundle, action);
        }
        
        //logOpenPush
        Bundle bundle = newBundle();
        // The action is stored both as the action and as the label.
        bundle.putString(TEventParam.KId.toString(), id);
        bundle.putString(TEventParam.KAction.toString(), action);
        bundle.putString(TEventParam.KLabel.toString(), action);
        log(context, TEvent.KOpenPush, bundle);
	}
	
	/**
	 * Sends the received-push event; no channel push callback is called.
	 */
	public void onPushNotificationReceive(Context context, String id, String action) {
        //logReceivePush
        Bundle bundle = newBundle();
		bundle.putString(TEventParam.KId.toString(), id);
		bundle.putString(TEventParam.KAction.toString(), action);
        bundle.putString(TEventParam.KLabel.toString(), action);
		log(context, TEvent.KReceivePush, bundle);
	}
    
    /**
     * Sends the ignored-push event with the same id, action and label layout as the other push
     * events.
     */
    public void onPushNotificationIgnore(Context context, String id, String action) {
        //logIgnorePush
        Bundle bundle = newBundle();
		bundle.putString(TEventParam.KId.toString(), id);
		bundle.putString(TEventParam.KAction.toString(), action);
        bundle.putString(TEventParam.KLabel.toString(), action);
		log(context, TEvent.KIgnorePush, bundle);
    }
	
	/**
	 * Setting the user activate time to -1 makes logUserSession skip the session event until
	 * logLogin sets a new time.
	 */
	public void logCompleteRegistration(Context context, String method) {
       	SharedPreferenceManager pref = SharedPreferenceManager.getInstance(context);
       	pref.setUserActivateTime(-1); //setup to -1.

        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KMethod.toString(), method);
        bundle.putString(TEventParam.KLabel.toString(), method);
        log(context, TEvent.KCompleteRegistration, bundle);
	}
	
	public void logCompleteVerification(Context context, String method) {
        Bundle bundle = newBundle();
        bundle.putString(TEventParam.KMethod.toString(), method);
        bundle.putString(TEventParam.KLabel.toString(), method);
        log(context, TEvent.KCompleteVerification, bundle);
	}
	
	public void logCompleteTutorial(Context context) {
        this.log(context, TEvent.KCompleteTutorial);
	}
	
	/**
	 * Stores the start as System.currentTimeMillis so logMissionComplete can compute the duration;
	 * a second start overwrites the first.
	 */
	public void logMissionStart(Context context, String id, String missionType) {
		long timestamp = System.currentTimeMillis();
		SharedPreferenceManager.getInstance(context).saveMissionStartTime(timestamp);
		
		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KId.toString(), id);
		bundle.putString(TEventParam.KType.toString(), missionType);
        bundle.putString(TEventParam.KLabel.toString(), missionType);
		log(context, TEvent.KMissionStart, bundle);
	}
	
	/**
	 * Duration in whole seconds from the stored start; the start is reset to -1 afterwards, so a
	 * complete without a new start reports 0.
	 */
	public void logMissionComplete(Context context, String id, String missionType, boolean isSuccess, List<Bundle> rewards) {
		long timestamp = System.currentTimeMillis();
		long startMission = SharedPreferenceManager.getInstance(context).loadMissionStartTime();
		
		long elapsed = 0;
		if(startMission > -1) {
			// Example: start 10000 and now 75500 gives 65500 / 1000 = 65, since integer division
			// drops the rest.
			elapsed = (timestamp - startMission) / 1000;
		}
		
		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KId.toString(), id);
		bundle.putString(TEventParam.KType.toString(), missionType);
		bundle.putBoolean(TEventParam.KSuccess.toString(), isSuccess);
        bundle.putString(TEventParam.KLabel.toString(), missionType);
		// The elapsed seconds go as the event value, with the rewards list passed as items.
		log(context, TEvent.KMissionComplete, elapsed, bundle, rewards);
		
		// Reset start time.
		SharedPreferenceManager.getInstance(context).saveMissionStartTime(-1);
	}
	
	/**
	 * Same timing scheme as missions, held in a separate stored value so an update and a mission
	 * can be timed at once.
	 */
	public void logUpdateStart(Context context, String oldVersion, String newVersion, String type) {
		SharedPreferenceManager.getInstance(context).saveUpdateStartTime(System.currentTimeMillis());
		
		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KOldVersion.toString(), oldVersion);
		bundle.putString(TEventParam.KNewVersion.toString(), newVersion);
		bundle.putString(TEventParam.KType.toString(), type);
		log(context, TEvent.KUpdateStart, bundle);
	}
	
	public void logUpdateComplete(Context context, String oldVersion, String newVersion, String type) {
		long timestamp = System.currentTimeMillis();
		long startUpdate = SharedPreferenceManager.getInstance(context).loadUpdateStartTime();
		
		long elapsed = 0;
		// Example: started at 4000 and completed at 9999 gives 5999 / 1000 = 5 seconds; with no
		// recorded start the value is 0.
		if(startUpdate > -1) {
			elapsed = (timestamp - startUpdate) / 1000;
		}
		
		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KOldVersion.toString(), oldVersion);
		bundle.putString(TEventParam.KNewVersion.toString(), newVersion);
		bundle.putString(TEventParam.KType.toString(), type);
		log(context, TEvent.KUpdateComplete, elapsed, bundle);
		
		// Reset start time.
		SharedPreferenceManager.getInstance(context).saveUpdateStartTime(-1);
	}
	
	/**
	 * Example: 3 items at 1.99 gives a total of 5.97, which is both the event value and the value
	 * parameter; the int amount is stored as a double.
	 */
	public void logPurchase(Context context, int amount, double price, String currency) {
		double total = amount * price;
		Bundle bundle = newBundle();
		bundle.putDouble(TEventParam.KNumItems.toString(), amount);
		bundle.putDouble(TEventParam.KPrice.toString(), price);
		bundle.putDouble(TEventParam.KValue.toString(), total);
		bundle.putString(TEventParam.KCurrency.toString(), currency);
		log(context, TEvent.KPurchase, total, bundle);
	}
	
	/**
	 * The credits go as the event value, with the consumed items passed as the items list.
	 */
	public void logConsumeCredits(Context context, double credits, String source, List<Bundle> items) {
		Bundle bundle = newBundle();
        bundle.putString(TEventParam.KSource.toString(), source);
        bundle.putString(TEventParam.KLabel.toString(), source);
		log(context, TEvent.KConsumeCredits, credits, bundle, items);
	}
	
	public void logUnlockAchievement(Context context, String id, String name, String category) {
		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KId.toString(), id);
		bundle.putString(TEventParam.KName.toString(), name);
		bundle.putString(TEventParam.KCategory.toString(), category);
        bundle.putString(TEventParam.KLabel.toString(), name);
		log(context, TEvent.KUnlockAchievement, bundle);
	}
	
	/**
	 * The level goes through the value overload, converted to double.
	 */
	public void logAchieveLevel(Context context, int level) {
		this.log(context, TEvent.KAchieveLevel, level);
	}
	
	public void logCharacterCreation(Context context, String type, String characterName) {
		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KType.toString(), type);
        bundle.putString(TEventParam.KLabel.toString(), type);
		bundle.putString(TEventParam.KCharacterName.toString(), characterName);
		this.log(context, TEvent.KCharacterCreation, bundle);
	}
	
	/**
	 * Starts a new user session: the current time becomes the user activate time that
	 * logUserSession measures against.
	 */
	public void logLogin(Context context, String method) {
		//update user login time
		SharedPreferenceManager pref = SharedPreferenceManager.getInstance(context);
		long currentTime = NDateTimeUtils.GetCurrentDateTime()/1000;
		pref.setUserActivateTime(currentTime);

		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KMethod.toString(), method);
        bundle.putString(TEventParam.KLabel.toString(), method);
		this.log(context, TEvent.KLogin, bundle);
	}
	
	public void logInvite(Context context, String id, String medium) {
		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KId.toString(), id);
		bundle.putString(TEventParam.KMethod.toString(), medium);
        bundle.putString(TEventParam.KLabel.toString(), medium);
		this.log(context, TEvent.KInvite, bundle);
	}
	
	public void logInvited(Context context, String id, String medium) {
		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KId.toString(), id);
		bundle.putString(TEventParam.KMethod.toString(), medium);
        bundle.putString(TEventParam.KLabel.toString(), medium);
		this.log(context, TEvent.KInvited, bundle);
	}
	
	public void logNavigate(Context context, String location) {
		Bundle bundle = newBundle();
		bundle.putString(TEventParam.KLocation.toString(), location);
        bundle.putString(TEventParam.KLabel.toString(), location);
		this.log(context, TEvent.KNavigate, bundle);
	}
	
	/**
	 * The currency amount is both a parameter and the event value, and the channel name doubles as
	 * the label.
	 */
	public void logCashOut(Context context, int channelId, String channelName,
            double currencyAmount, String currency, List<Bundle> items) {
		Bundle bundle = newBundle();
		bundle.putInt(TEventParam.KChannelId.toString(), channelId);
		bundle.putString(TEventParam.KChannelName.toString(), channelName);
		bundle.putDouble(TEventParam.KCurrencyAmount.toString(), currencyAmount);
		bundle.putString(TEventParam.KCurrency.toString(), currency);
        bundle.putString(TEventParam.KLabel.toString(), channelName);
		this.log(context, TEvent.KCashOut, currencyAmount, bundle, items);
	}
	
	public void logPlayerStats(Context context,
            float averageSessionLength,
            float churnProbability,
            int daysSinceLastPlayed,
            float highSpenderProbability,
            int numberOfPurchases,
            int numberOfSessions,
            float sessionPercentile,
            float spendPercentile,
            float spendProbability,
            float totalSpendNext28Days) {
		Bundle bundle = newBundle();
		bundle.putFloat(TEventParam.KAverageSessionLength.toString(), averageSessionLength);
		bundle.putFloat(TEventParam.KChurnProbability.toString(), churnProbability);
		bundle.putInt(TEventParam.KDaysSinceLastPlayed.toString(), daysSinceLastPlayed);
		bundle.putFloat(TEventParam.KHighSpenderProbability.toString(), highSpenderProbability);
		bundle.putInt(TEventParam.KNumberOfPurchases.toString(), numberOfPurchases);
		bundle.putInt(TEventParam.KNumberOfSessions.toString(), numberOfSessions);
		bundle.putFloat(TEventParam.KSessionPercentile.toString(), sessionPercentile);
		bundle.putFloat(TEventParam.KSpendPercentile.toString(), spendPercentile);
		bundle.putFloat(TEventParam.KSpendProbability.toString(), spendProbability);
		bundle.putFloat(TEventParam.KTotalSpendNext28Days.toString(), totalSpendNext28Days);
		this.log(context, TEvent.KPlayerStats, bundle);
	}
	
	/**
	 * Logs the time since login or activation as the session value, only when a user id is saved
	 * and a positive start time exists.
	 */
	public void logUserSession(Context context, long currentTime) {
		NLog.d(TAG, "logUserSession");
        SharedPreferenceManager pref = SharedPreferenceManager.getInstance(context);

		double diffTime = 0;
		long userActivateTime = pref.getUserActivateTime();
		String userId = UserAttributes.USER_ID.toString();
		if (pref.contains(userId) && userActivateTime > 0){
			// Example: login at 5000 and deactivate at 5600 gives 600. If the clock has not moved
			// past the start, the event is still sent with 0 and the start time is kept.
			if (currentTime > userActivateTime){
				diffTime = currentTime - userActivateTime;
				pref.resetUserActivateTime();
			}

	       	Bundle bundle = newBundle();
	        log(context, TEvent.KUserSession, diffTime, bundle);
	    }
	}
	
	/**
	 * The stored server id is sent as a string label; the event has no other parameters.
	 */
	public void logGameStart(Context context) {
		NLog.d(TAG, "logGameStart");
        SharedPreferenceManager pref = SharedPreferenceManager.getInstance(context);
		long serverId = pref.getUserServerId();
		Bundle bundle = newBundle();
        bundle.putString(TEventParam.KLabel.toString(), "" + serverId);
		log(context, TEvent.KGameStart, bundle);
	}

    /**
     * The debug line names mContext's package, while the channels receive the context passed in,
     * which may differ.
     */
    public void log(Context context, String event) {
        String msg = String.format("log: event: %s  package: %s", event, this.mContext.getPackageName());
        NLog.d(TAG, msg);

		for( IChannel channel : this.mChannels.values() ) {
			channel.log(context, event);
		}
	}
	
	public void log(Context context, String event, double value) {
        String msg = String.format("log: event: %s  value: %f package: %s", event, value, this.mContext.getPackageName());
        NLog.d(TAG, msg);

		for( IChannel channel : this.mChannels.values() ) {
			channel.log(context, event, value);
		}
	}
	
	/**
	 * params must not be null, because printEventBundle reads its keys before any channel is
	 * called.
	 */
	public void log(Context context, String event, Bundle params) {
        this.printEventBundle(event, params);

		for( IChannel channel : this.mChannels.values() ) {
			channel.log(context, event, params);
		}
    }
    
    public void log(Context context, String event, Bundle params, List<Bundle> items) {
        this.printEventBundle(event, params);

		for( IChannel channel : this.mChannels.values() ) {
			channel.log(context, event, params, items);
		}
    }

	public void log(Context context, String event, double value, Bundle params) {
        this.printEventBundle(event, params);
        
		for( IChannel channel : this.mChannels.values() ) {
			channel.log(context, event, value, params);
		}
	}
	
	public void log(Context context, String event, double value, Bundle params, List<Bundle> items) {
        this.printEventBundle(event, params);
        
		for( IChannel channel : this.mChannels.values() ) {
			channel.log(context, event, value, params, items);
		}
	}
	
	public void log(Context context, String event, double value, Bundle params, int targetChannels) {
        this.printEventBundle(event, params);
        
		// With the TalkingData channel's key as target, only the channel stored under that key receives the event. Any
		// other value sends it to every channel.
		if (targetChannels == EventLoggerFactory.EVENT_LOG_CHANNEL_TALKING_DATA){
			// The TalkingData channel must be registered when this target is used; otherwise get
			// returns null and the log call throws NullPointerException.
			IChannel channel = this.mChannels.get(EventLoggerFactory.EVENT_LOG_CHANNEL_TALKING_DATA);
			channel.log(context, event, value, params);
		} else{
			for( IChannel channel : this.mChannels.values() ) {
				channel.log(context, event, value, params);
			}
		}
    }
	
	//event wrapper
	public void log(Context context, TEvent event){
		this.log(context, event.toString());
	}
	
	public void log(Context context, TEvent event, double value){
		this.log(context, event.toString(), value);
	}
	
	public void log(Context context, TEvent event, Bundle params){
		this.log(context, event.toString(), params);
	}

	public void log(Context context, TEvent event, Bundle params, List<Bundle> items){
		this.log(context, event.toString(), params, items);
	}
	
	public void log(Context context, TEvent event, double value, Bundle params){
		this.log(context, event.toString(), value, params);
	}
	
	public void log(Context context, TEvent event, double value, Bundle params, List<Bundle> items){
		this.log(context, event.toString(), value, params, items);
	}
	
	public void log(Context context, TEvent event, double value, Bundle params, int targetChannels){
		this.log(context, event.toString(), value, params, targetChannels);
	}
	
    /**
     * Builds one debug message holding the event name and each key and value of the bundle, one
     * per line.
     */
    private void printEventBundle(String event, Bundle bundle) 
    {
        Set<String> keys = bundle.keySet();
        StringBuilder builder = new StringBuilder();
        builder.append("Event: ").append(event).append("\n");
        for (String key : keys) {
            builder.append(key).append(": ").append(bundle.get(key)).append("\n");
        }

        String msg = "Event: " + builder.toString();
        NLog.d(TAG, msg);
    }
	
	/**
	 * Each helper gets its own new Bundle, so parameters from one event never leak into the next.
	 */
	private Bundle newBundle() {
		return new Bundle();
	}

    /**
     * Forwards flush to every registered channel; what flushing does is left to each channel.
     */
    public void flush() {
        for (IChannel channel : this.mChannels.values()) {
            channel.flush();
        }
    }
}
