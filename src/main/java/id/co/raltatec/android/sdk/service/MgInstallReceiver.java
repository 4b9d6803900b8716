package id.co.raltatec.android.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MgInstallReceiver extends BroadcastReceiver {
	private final static String KTag = "MgInstallReceiver";

	/**
	 * Registers the installation referrer
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		registerInstallation(context, intent);
	}
	
	/**
	 * Stores the URL-decoded install referrer, or the referrer as it came when it is not validly
	 * encoded. A null intent, missing extras, or an empty referrer
	 * means nothing is saved.
	 */
	public void registerInstallation(Context aContext, Intent aIntent){
		
		if(aIntent == null){
			return;
		}
		
		Bundle lData = aIntent.getExtras();
		
		if (lData == null) {
			return;
		}
		
		if (lData.containsKey("referrer") == false) {
			return;
		}
		
		String lReferrer = lData.getString("referrer");
		
		Log.d(KTag, "referrer: " + lReferrer);
		
		if(lReferrer == null || lReferrer.isEmpty() == true){
			return;
		}
		
		String lDecodedReferrer = "";
		
		try {
			// The referrer arrives URL-encoded. For example, "utm_source%3Dx" becomes
			// "utm_source=x".
			lDecodedReferrer = URLDecoder.decode(lReferrer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(KTag, "registerInstallation:UnsupportedEncodingException");
			return;
		} catch (IllegalArgumentException e) {
			// Not URL-encoded (e.g. a bare '%'): kept as it came.
			lDecodedReferrer = lReferrer;
		}
		
		Log.d(KTag, "decodedReferrer: " + lDecodedReferrer);
		
		SharedPreferencesManager lSharedPreferencesManager = SharedPreferencesManager.getInstance(aContext);
		
		lSharedPreferencesManager.saveInstallReferrer(lDecodedReferrer);
	}
	
}
