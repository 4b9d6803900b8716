/*
 * Forwards analytics events and user attributes to the Amplitude SDK's shared instance. The
 * constructor configures that instance from AmplitudeConfig. Every log overload then funnels into
 * amplitudeLog, which renames the event, turns the parameter bundle into JSON, and adds an
 * optional computed value under an event-specific key. It also records revenue for purchase
 * events. Item lists passed to log are not forwarded.
 */
package id.co.raltatec.android.analytics.amplitude;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeLogChannel extends BaseChannel
{
	// Private static members.
		private static final String TAG = "AmplitudeLogChannel";

		// Private members.
		private Context mAppContext;

		// Constructor.
		public AmplitudeLogChannel(Context aContext, Bundle aInitParams)
	{
		super(aContext, aInitParams);
		// Keeps the application context, which is cast to Application for foreground tracking and
		// supplies the package name in debug logs.
		mAppContext = aContext.getApplicationContext();

		// Register the application with Amplitude.
		try
		{
			String apiKey = AmplitudeConfig.getInstance(aContext).getApiKey();
			Amplitude.getInstance().initialize(aContext, apiKey)
					.enableForegroundTracking((Application) mAppContext);

			boolean enableLogging = AmplitudeConfig.getInstance(aContext).getEnableLogging();
			Amplitude.getInstance().enableLogging(enableLogging);

			boolean trackSessionEvents = AmplitudeConfig.getInstance(aContext).getTrackSessionEvents();
			Amplitude.getInstance().trackSessionEvents(trackSessionEvents);

			// Set advertising id as device id
			Amplitude.getInstance().useAdvertisingIdForDeviceId();
		}
		catch (IllegalArgumentException e)
		{
			// A missing API key ends setup here, leaving the later settings unapplied and skipping
			// the success log.
			NLog.e(TAG, String.format("Exception raised: %s", e.toString()));
			return;
		}

		NLog.d(TAG, String.format("AmplitudeLogChannel initialization successful"));
	}

	@Override
	public void flush() {
	}

	@Override
	public void setUserAttribute(Context aContext, Bundle aAttributes) {
		// The bundle must be non-null, since its keys are read directly below.
		super.setUserAttribute(aContext, aAttributes);

		// The user id is only set when the bundle carries one, whether stored as a number or as text.
		if (aAttributes.containsKey(UserAttributes.USER_ID.toString())) {
			Amplitude.getInstance().setUserId(String.valueOf(aAttributes.get(UserAttributes.USER_ID.toString())));
		}

		JSONObject props = new JSONObject();
		try {
			// Every attribute, including the user id, is also sent as a user property under its
			// full key text. If a put fails, the properties added before it are still sent.
			Set<String> es = aAttributes.keySet();
			for (String s : es)
			{
				props.put(s, aAttributes.get(s));
			}
		} catch (JSONException je)
		{
			NLog.e(TAG, je.getMessage());
		}

		Amplitude.getInstance().setUserProperties(props);
	}

	/**
	 * Retrieves the value field (the total) from the specified bundle, else its price field.
	 *
	 * @param aParams	The Bundle instance containing the value or price field.
	 * @return double	The price or 0.0 if it's not there (or any other conversion problems).
	 */
	private double getPrice(Bundle aParams)
	{
		// Bundle.getDouble yields 0.0 when the stored value is not a double, so an int price of 5
		// reads as 0.0.
		double price = 0.0d;

		if (aParams.containsKey(TEventParam.KValue.toString()))
		{
			price = aParams.getDouble(TEventParam.KValue.toString());
		}
		else if (aParams.containsKey(TEventParam.KPrice.toString()))
		{
			price = aParams.getDouble(TEventParam.KPrice.toString());
		}

		return price;
	}

	private void trackRevenue(String aProductId, double aPrice) {
		Revenue revenue = new Revenue().setProductId(aProductId).setPrice(aPrice);
		Amplitude.getInstance().logRevenueV2(revenue);
	}

	private void amplitudeLog(String aEvent, Bundle aParams, Double aValue)
	{
		String amplitudeEvent = mapEventName(aEvent);

		JSONObject eventValues = new JSONObject();

		if (aParams != null)
		{
			eventValues = mapBundleToJSONObject(aParams);
		}

		if (aValue != null) {
			// For a purchase with value 9.99 the key is "price", overwriting any price from the
			// bundle. Events with no mapping, or with unknown names, use "value".
			String valueKey = mapComputedValueParam(aEvent);
			if (valueKey == null)
			{
				valueKey = TEventParam.KValue.toString();
			}

			try {
				eventValues.put(valueKey, aValue);
			} catch (JSONException e) {
				// Do nothing
			}
		}

		// Log things
		String msg = String.format("log - event: %s  value: %f package: %s", amplitudeEvent, aValue, mAppContext.getPackageName());
		NLog.d(TAG, msg);
		// An empty property object, as when there are no params and no value, sends the event with
		// no properties.
		if (eventValues.length() == 0) {
			Amplitude.getInstance().logEvent(amplitudeEvent);
		} else {
			Amplitude.getInstance().logEvent(amplitudeEvent, eventValues);
		}

		// Track revenue: the passed value (the total), else the bundle's value or price
		if ((aParams != null || aValue != null) && TEvent.KPurchase.toString().equals(aEvent)) {
			trackRevenue(null, aValue != null ? aValue : getPrice(aParams));
		}
	}

	@Override
	public void log(Context aContext, String aEvent)
	{
		amplitudeLog(aEvent, null, null);
	}

	@Override
	public void log(Context aContext, String aEvent, Bundle aParams)
	{
		amplitudeLog(aEvent, aParams, null);
	}

	@Override
	public void log(Context aContext, String aEvent, Bundle aParams, List<Bundle> aItems)
	{
		amplitudeLog(aEvent, aParams, null);
	}

	private String mapComputedValueParam(String aEvent)
	{
		String value = null;
		// A null result, from an event name TEvent does not know, makes the caller fall back to
		// the "value" key.
		TEvent event = TEvent.fromString(aEvent);

		if (event != null)
		{
			switch (event)
			{
				// Add

				case KAddToCart:
				case KAddToWishList:
				case KConsumeCredits:
					value = TEventParam.KNumItems.toString();
					break;

				// Spend

				case KInitPaymentCheckout:
				case KPurchase:
					value = TEventParam.KPrice.toString();
					break;

				case KRate:
					value = TEventParam.KRate.toString();
					break;

				default:
					break;
			}
		}

		return value;
	}

	@Override
	public void log(Context aContext, String aEvent, double aValue)
	{
		amplitudeLog(aEvent, null, aValue);
	}

	@Override
	public void log(Context aContext, String aEvent, double aValue, Bundle aParams)
	{
		amplitudeLog(aEvent, aParams, aValue);
	}

	@Override
	public void log(Context aContext, String aEvent, double aValue, Bundle aParams, List<Bundle> aItems)
	{
		amplitudeLog(aEvent, aParams, aValue);
	}
}
