/*
 * Fetches the device advertising ID on a background thread, stores it and hands it to the SDK
 * event logger, then posts SDK requests whose results reach an InitializationManagerListener.
 * doSendInstallData is the entry point for a first run. If install data has not yet been sent, it
 * posts device, OS and UTM referrer details, and only on a successful reply marks them sent and
 * chains into getInitializationData. getInitializationData posts the initialization request and,
 * on success, saves the server's reward types. Both paths share the single instance's context,
 * preferences manager and call list, and the context must be an Activity because it is cast to one
 * before the SDK lookup.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.InitResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

public class InitializationManager {
	
	private static final String KTag = "InitializationManager";	

	/**
	 * Single shared instance, created by the first getInstance call and not reset anywhere in this
	 * class.
	 */
	private static InitializationManager mInstance = null;
	/**
	 * Replaced on every getInstance call, so background tasks and callbacks use whichever context
	 * was passed last.
	 */
	private Context mContext;
	private SharedPreferencesManager mPrefsManager;
	/**
	 * Collects the OkHttp Call returned for each posted request.
	 */
	private ArrayList<Call> mCallList;
	
	public static InitializationManager getInstance(Context aContext)
	{
		if (mInstance == null)
		{
			// The preferences manager is bound to the context of this first call, while mContext
			// below is overwritten on every call.
			mInstance = new InitializationManager(aContext);
		}
		mInstance.mContext = aContext;
		return mInstance;
	}
	
	private InitializationManager(Context aContext)
	{
		mPrefsManager = SharedPreferencesManager.getInstance(aContext);
		mCallList = new ArrayList<Call>();
	}
	
	/**
	 * Looks up the advertising ID off the main thread, then posts the initialization request. The
	 * listener gets KErrNone with an empty message only when the response validates, parses as
	 * InitResponse and carries KErrNone's number; otherwise it gets KErrGeneral with null.
	 */
	public void getInitializationData(final InitializationManagerListener aListener)
	{
		NLog.d(KTag, "getInitializationData() called");
		AsyncTask<Void, Void, String> advertTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) 
			{
				NLog.d(KTag, "doInBackground()");
				AdvertisingIdClient.Info adInfo = null;
				try
				{
					// getAdvertisingIdInfo does blocking work, which is why it runs in
					// doInBackground rather than on the caller's thread.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				}
				catch (GooglePlayServicesNotAvailableException e)
				{
					e.printStackTrace();
				}
				catch (GooglePlayServicesRepairableException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// If any of the three failures above left adInfo null, the getId call throws
				// NullPointerException, which is caught, so adId stays null and null is what gets
				// saved, logged and sent on.
				String adId = null;
				try
				{
					adId = adInfo.getId();
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();	
				}
				return adId;
			}
			
			@Override
			protected void onPostExecute(String adId) 
			{
				NLog.d(KTag, "onPostExecute()");
				// onPostExecute runs on the main thread, so the save, the logger update and the
				// request post all happen there after the ID lookup ends.
				mPrefsManager.saveAdvertisingId(adId);
				RaltatecAndroidSdk.getInstance((Activity)mContext).events()
						.setLoggerDeviceTracking(adId);
												
				mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).postMgInitializationRequestPckg(
						new MgSdkOkHttp3RequestFactory.MOkHttpListener() 
						{
							@Override
							public void OnOkComplete(int aStatusCode, byte[] aResponse) 
							{
								// A non-null message from validateResponse means the status code
								// or body was rejected; its text is not passed on, only
								// KErrGeneral.
								final String ERROR_MESSAGE = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
		    		    		
		    		    		if (ERROR_MESSAGE != null)
		    		    		{
		    						aListener.onInitComplete(TError.KErrGeneral, null);
		    						
		    		    		}
		    		    		else
		    		    		{
		    			    		InitResponse installResponse = MgSdkResponseParser.ToResponse(aResponse, InitResponse.class);
		    			    		if (installResponse == null)
		    			    		{
		    			    			NLog.d(KTag, "installResponse == null");		    			    			
		    		    				aListener.onInitComplete(TError.KErrGeneral, null);
		    			    		}
		    			    		else
		    			    		{
		    			    			NLog.d(KTag, "sendInstallDataRequest::OnComplete - error: "+installResponse.getError()+"");
		    			    			NLog.d(KTag, "sendInstallDataRequest::OnComplete - message: "+installResponse.getMessage());
		    			    			NLog.d(KTag, "sendInstallDataRequest::OnComplete - additional_error_code: "+installResponse.getErrorCode()+"");
		    			    			int err = installResponse.getError();
		    			    			// The server reports its outcome in the body's error
		    			    			// field, so any value other than KErrNone's number is a
		    			    			// failure even after a valid HTTP response.
		    			    			if (err != TError.KErrNone.Number())
		    			    			{
		    			    				aListener.onInitComplete(TError.KErrGeneral, null);
		    			    			}
		    			    			else
		    			    			{
		    			    				// Setting the sent flag here too means a later
		    			    				// doSendInstallData goes straight to this method
		    			    				// instead of posting install data again.
		    			    				mPrefsManager.saveSentInstallReferrer(true);
		    			    				// These stored reward types are what RewardManager
		    			    				// checks before its reward requests.
		    			    				mPrefsManager.saveRewardTypes(installResponse.getRewardTypes());
		    			            		aListener.onInitComplete(TError.KErrNone, "");
		    			    			}
		    			    		}
		    		    		}
							}
				}));
			}
		};
		advertTask.execute();
	}
	
	/**
	 * Sends install data only while the stored flag is false. When hasSentInstallReferrer is true,
	 * it just delegates to getInitializationData; otherwise it chains into that method after a
	 * successful reply, so the advertising ID is fetched twice on that run.
	 */
	public void doSendInstallData(final InitializationManagerListener aListener)
	{
		NLog.d(KTag, "doSendInstallData() called");
		if (mPrefsManager.hasSentInstallReferrer())
		{
			NLog.d(KTag, "hasSentInstallReferrer() is true");
			getInitializationData(aListener);
		}
		else
		{		
			AsyncTask<Void, Void, String> advertTask = new AsyncTask<Void, Void, String>() {
	
				@Override
				protected String doInBackground(Void... params) 
				{
					NLog.d(KTag, "doInBackground()");
					AdvertisingIdClient.Info adInfo = null;
					try
					{
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
					}
					catch (GooglePlayServicesNotAvailableException e)
					{
						e.printStackTrace();
					}
					catch (GooglePlayServicesRepairableException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					String adId = null;
					try
					{
						adId = adInfo.getId();
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();	
					}
					return adId;
				}
				
				@Override
				protected void onPostExecute(String adId) 
				{
					NLog.d(KTag, "onPostExecute()");
					mPrefsManager.saveAdvertisingId(adId);
					RaltatecAndroidSdk.getInstance((Activity)mContext).events()
							.setLoggerDeviceTracking(adId);
					
					String device_manufacturer 	= android.os.Build.MANUFACTURER;
					String device_model			= android.os.Build.MODEL;
					String device_brand			= android.os.Build.BRAND;
					String device_product		= android.os.Build.PRODUCT;
					String osVerName			= MgSdkOkHttp3RequestFactory.getOsVersionName();
					int osVerCode				= android.os.Build.VERSION.SDK_INT;
					// The stored referrer is parsed for UTM query parameters; a null or empty
					// value is only logged, and the lookups below run on it regardless.
					String decodedReferrer = mPrefsManager.loadInstallReferrer();
					if (decodedReferrer == null || decodedReferrer.isEmpty())
					{
						NLog.d(KTag, "decodedReferrer is null");
					}
					String utmCampaign = SdkUtils.getQueryParameter(decodedReferrer, "utm_campaign");
					String utmSource = SdkUtils.getQueryParameter(decodedReferrer, "utm_source");
					String utmMedium = SdkUtils.getQueryParameter(decodedReferrer, "utm_medium");
					String utmContent = SdkUtils.getQueryParameter(decodedReferrer, "utm_content");
					String utmTerm = SdkUtils.getQueryParameter(decodedReferrer, "utm_term");
					
					// When the referrer yields no source, utm_source falls back to the market
					// declared in the manifest.
					if (utmSource == null || utmSource.isEmpty())
					{
						utmSource = ManifestData.getMarket(mContext);
					}
					NLog.i(KTag, "utmSource: "+utmSource+
							", utmCampaign: "+utmCampaign+
							", utmMedium: "+utmMedium+
							", utmContent: "+utmContent+
							", utmTerm: "+utmTerm);
					
					NLog.d(KTag, "device_manufacturer: "+device_manufacturer+
							", device_model: "+device_model+
							", device_brand: "+device_brand+
							", device_product: "+device_product+
							", os_version_name: "+osVerName+
							", os_version_code: "+osVerCode+
							", ga_id: "+adId);
					
					// Only utm_campaign and utm_source are sent; medium, content and term are read
					// for the log line above.
					mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).postMgInstallDataRequestPckg(
							utmCampaign, 
							utmSource, 
							device_model, 
							device_manufacturer, 
							device_brand, 
							device_product, 
							osVerCode, 
							osVerName, 
							new MgSdkOkHttp3RequestFactory.MOkHttpListener() 
							{
								@Override
								public void OnOkComplete(int aStatusCode, byte[] aResponse) 
								{
									final String ERROR_MESSAGE = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
			    		    		
			    		    		if (ERROR_MESSAGE != null)
			    		    		{
			    						aListener.onInitComplete(TError.KErrGeneral, null);
			    						
			    		    		}
			    		    		else
			    		    		{
			    			    		// The install reply is parsed as the base response type,
			    			    		// since only its error field decides the outcome here.
			    			    		MgBaseResponse installResponse = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);
			    			    		if (installResponse == null)
			    			    		{
			    			    			NLog.d(KTag, "installResponse == null");		    			    			
			    		    				aListener.onInitComplete(TError.KErrGeneral, null);
			    			    		}
			    			    		else
			    			    		{
			    			    			NLog.d(KTag, "sendInstallDataRequest::OnComplete - error: "+installResponse.getError()+"");
			    			    			NLog.d(KTag, "sendInstallDataRequest::OnComplete - message: "+installResponse.getMessage());
			    			    			NLog.d(KTag, "sendInstallDataRequest::OnComplete - additional_error_code: "+installResponse.getErrorCode()+"");
			    			    			int err = installResponse.getError();
			    			    			if (err != TError.KErrNone.Number())
			    			    			{
			    			    				aListener.onInitComplete(TError.KErrGeneral, null);
			    			    			}
			    			    			else
			    			    			{
			    			    				// The flag is saved before chaining, so if
			    			    				// initialization then fails, the next
			    			    				// doSendInstallData skips the install post and
			    			    				// retries only initialization.
			    			    				mPrefsManager.saveSentInstallReferrer(true);
			    			            		getInitializationData(aListener);
			    			    			}
			    			    		}
			    		    		}
								}
					}));		
				}
			};
			advertTask.execute();
		}
	}
}
