/*
 * Reads the Amplitude API key and two logging flags from manifest keys under this package name,
 * and caches them in a single shared instance. getInstance builds that instance on its first call;
 * later calls return it and ignore their context argument. If the constructor throws, nothing is
 * cached, so the next getInstance call reads the manifest again.
 */
package id.co.raltatec.android.analytics.amplitude;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * Singleton class containing Amplitude configuration settings
 */
public class AmplitudeConfig extends ManifestReader
{
	// Private static members.
	private static final String PACKAGE_NAME 	= "id.co.raltatec.android.analytics.amplitude";
	private static final String TAG 			= "AmplitudeConfig";

	/**
	 * Full manifest key, for example "id.co.raltatec.android.analytics.amplitude.API_KEY".
	 */
	private static final String API_KEY				= String.format("%s.%s", PACKAGE_NAME, "API_KEY");
	private static final String ENABLE_LOGGING		= String.format("%s.%s", PACKAGE_NAME, "ENABLE_LOGGING");
	private static final String TRACK_SESSION_EVENTS= String.format("%s.%s", PACKAGE_NAME, "TRACK_SESSION_EVENTS");

	// Private static fields.
	private static AmplitudeConfig	sInstance = null;

	// Private members.
	private String 	mApiKey;
	private boolean mEnableLogging;
	private boolean mTrackSessionEvents;

	// Private constructors.
	private AmplitudeConfig(Context aContext)
	{
		if (aContext == null)
		{
			throw new NullPointerException("The context parameter is null.");
		}

		// A missing or empty key stops construction with IllegalArgumentException, which
		// AmplitudeLogChannel catches to abandon its setup.
		String apiKey = getString(aContext, API_KEY);
		if ((apiKey == null) || (apiKey.isEmpty()))
		{
			throw new IllegalArgumentException("The AppsFlyer " + API_KEY + " configuration setting is null or invalid.");
		}
		mApiKey = apiKey;

		NLog.d(TAG, "Retrieved " + API_KEY + " setting value: " + mApiKey);

		// The flags get no such check; their values when absent come from the inherited
		// getBoolean.
		mEnableLogging = getBoolean(aContext, ENABLE_LOGGING);
		mTrackSessionEvents = getBoolean(aContext, TRACK_SESSION_EVENTS);
	}

	// Public static methods.
	public static AmplitudeConfig getInstance(Context aContext)
	{
		if (sInstance == null)
		{
			sInstance = new AmplitudeConfig(aContext);
		}

		return sInstance;
	}


	/**
	 * Returns the Amplitude API Key.
	 *
	 * @return String - the Amplitude API Key.
	 */
	public String getApiKey()
	{
		return mApiKey;
	}

	public boolean getEnableLogging()
	{
		return mEnableLogging;
	}

	public boolean getTrackSessionEvents() { return mTrackSessionEvents; }
}
