/*
 * Static helpers that report device facts to callers as plain strings: an identifier derived from
 * telephony and settings values, SIM state, radio type, total memory, cache directory, OS release,
 * model and API level, plus a clipboard write. Methods that need system services take their
 * Context from ZuoYaoJi.getContext(). The three telephony methods catch any Exception and return
 * their initial fallback string instead.
 */
package com.raltatec.android.CGEN;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MobileUtils {
	
	public static String getOpenUDID(){
		Context ctx=ZuoYaoJi.getContext();
		String szDevIDShort = "";
		try{   			
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); 
			// Prefixing with "" turns a null return into the text "null", so the hashCode calls
			// below always have a string to hash.
			String tmDevice = "" + tm.getDeviceId(); 
			String tmSerial = "" + tm.getSimSerialNumber(); 
			String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
			// The high 64 bits come from the Android ID hash, and the low 64 bits pack the device
			// ID hash into the upper half and OR in the SIM serial hash, so the same inputs always
			// yield the same UUID.
			java.util.UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()); 
		    Log.d("MobileUtils","Device UDID:"+deviceUuid.toString());
			szDevIDShort=deviceUuid.toString();
		}catch (Exception e){
			
		}
		// Stays empty if any telephony or settings lookup threw.
		return szDevIDShort;
	}
	public static String SimState(){
		Context ctx=ZuoYaoJi.getContext();
		// Returned as "unknown" if the service lookup throws; states not matched below become
		// "default".
		String stateName="unknown";
		try{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			int simState=tm.getSimState();
			switch (simState) {
			case TelephonyManager.SIM_STATE_READY:
				stateName= "ready";
				break;				
			case TelephonyManager.SIM_STATE_ABSENT:
				stateName="noSIM";
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				stateName="lock_by_PIN";	
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				stateName="lock_by_PUK";
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				stateName="lock_by_NETWORK";
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				stateName="unknown";
				break;
			default:
				stateName="default";
				break;
			}
		}catch (Exception e){
			
		}
		return stateName;
	}	
	public static String PhoneType(){
		Context ctx=ZuoYaoJi.getContext();
		// "NONE" is also the result when the lookup throws; unlisted radio types give "default".
		String tmPhoneType="NONE";
		try{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			int phoneType=tm.getPhoneType();
			switch (phoneType) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				tmPhoneType="CDMA";
				break;				
			case TelephonyManager.PHONE_TYPE_GSM:
				tmPhoneType="GSM";
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				tmPhoneType="NONE";	
				break;
			case TelephonyManager.PHONE_TYPE_SIP:
				tmPhoneType="SIP";
				break;				
			default:
				tmPhoneType="default";
				break;
			}
		}catch (Exception e){
			
		}
		return tmPhoneType;
	}
	public static String getTotalMemory() {  
	    String memInfoPath = "/proc/meminfo";
	    String firstLine;  
	    String[] fields;  
	    long initial_memory = 0;  
	  
	    try {  
	        FileReader localFileReader = new FileReader(memInfoPath);  
	        BufferedReader localBufferedReader = new BufferedReader(  
	                localFileReader, 8192);  
	        firstLine = localBufferedReader.readLine();
	  
	        // The first meminfo line splits on whitespace, so "MemTotal: 2048 kB" gives fields[1]
	        // = "2048", the value returned.
	        fields = firstLine.split("\\s+");  
	        for (String num : fields) {  
	            Log.i(firstLine, num + "\t");  
	        }  
	  
	        // Only IOException is caught, in which case the result stays "0".
	        initial_memory = Integer.valueOf(fields[1]).intValue();
	        localBufferedReader.close();
	  
	    } catch (IOException e) {  
	    }  
	    
	    return  initial_memory+"";
	}
	public static final String getWritablePath() {
		Context ctx=ZuoYaoJi.getContext();
        Cocos2dxHelper.getDeviceModel();
        return ctx.getCacheDir().getPath();
	}
	public static void setStringToPasteBoard(String luastring){
		Log.d("setStringToPasteBoard","= "+luastring);
		Context mContext=ZuoYaoJi.getContext();
		// A thread may only prepare its looper once
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(luastring);
	}
	public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
	public static String getDeviceModel() {
		String tmpBoard = Build.BOARD;
		String tmpDevice =Build.DEVICE;
		String tmpModel = Build.MODEL;
		// The first part is Build.BOARD, giving board_device(model).
		tmpBoard += "_"+ tmpDevice + "(" + tmpModel + ")";
		return tmpBoard;
	}
	
	public static String getDeviceAPIVersion() {
		// The integer API level as decimal text, for example 21 becomes "21".
		return ""+Build.VERSION.SDK_INT;
	} 
}
