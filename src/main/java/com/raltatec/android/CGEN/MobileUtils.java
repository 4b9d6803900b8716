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
		// Any failure, such as a missing permission, leaves the result as the empty string.
		try{   			
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); 
			String tmDevice = "" + tm.getDeviceId(); 
			String tmSerial = "" + tm.getSimSerialNumber(); 
			String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
			// The "" + prefix turns a null from any getter into "null", so hashCode never throws;
			// the UUID is stable as long as those three values don't change.
			java.util.UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()); 
		    Log.d("MobileUtils","Device UDID:"+deviceUuid.toString());
			szDevIDShort=deviceUuid.toString();
		}catch (Exception e){
			
		}
		return szDevIDShort;
	}
	/**
	 * Returns a fixed label per SIM state; "unknown" is also returned when the lookup throws, and
	 * "default" for states not listed.
	 */
	public static String SimState(){
		Context ctx=ZuoYaoJi.getContext();
		String tmDevice="unknown";
		try{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			int simState=tm.getSimState();
			switch (simState) {
			case TelephonyManager.SIM_STATE_READY:
				tmDevice= "ready";
				break;				
			case TelephonyManager.SIM_STATE_ABSENT:
				tmDevice="noSIM";
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				tmDevice="lock_by_PIN";	
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				tmDevice="lock_by_PUK";
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				tmDevice="lock_by_NETWORK";
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				tmDevice="unknown";
				break;
			default:
				tmDevice="default";
				break;
			}
		}catch (Exception e){
			
		}
		return tmDevice;
	}	
	/**
	 * Returns "NONE" when the lookup throws, the same as a device with no radio.
	 */
	public static String PhoneType(){
		Context ctx=ZuoYaoJi.getContext();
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
	    String str1 = "/proc/meminfo";
	    String str2;  
	    String[] arrayOfString;  
	    long initial_memory = 0;  
	  
	    try {  
	        FileReader localFileReader = new FileReader(str1);  
	        BufferedReader localBufferedReader = new BufferedReader(  
	                localFileReader, 8192);  
	        str2 = localBufferedReader.readLine();
	  
	        // The first line of /proc/meminfo has the form "MemTotal: <n> kB", so after splitting
	        // on whitespace index 1 holds the number in kilobytes.
	        arrayOfString = str2.split("\\s+");  
	        for (String num : arrayOfString) {  
	            Log.i(str2, num + "\t");  
	        }  
	  
	        // A value above Integer.MAX_VALUE throws NumberFormatException, which the IOException
	        // handler doesn't catch; if the read fails, "0" is returned.
	        initial_memory = Integer.valueOf(arrayOfString[1]).intValue();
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
		// This ClipboardManager is the android.content one, whose setText replaces the whole
		// clipboard with plain text.
		ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(luastring);
	}
	public static String getSystemVersion() {
        String ret = Build.VERSION.RELEASE;
        return ret;
    }
	public static String getDeviceModel() {
		String tmpBrand = Build.BOARD;
		String tmpDevice =Build.DEVICE;
		String tmpModel = Build.MODEL;
		// Despite the name, the first part is Build.BOARD, giving board_device(model).
		tmpBrand += "_"+ tmpDevice + "(" + tmpModel + ")";
		return tmpBrand;
	}
	
	public static String getDeviceAPIVersion() {
		String tmpVersion = ""+Build.VERSION.SDK_INT;
		return tmpVersion;
	} 
}
