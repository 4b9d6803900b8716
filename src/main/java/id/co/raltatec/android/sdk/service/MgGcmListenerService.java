/*
 * Turns each incoming GCM push into a system notification. onMessageReceived builds a launch
 * intent for the app that carries the push bundle and reads the title, body and optional img
 * entries. It drops the message if the title or body is missing or empty. It then loads the image,
 * looks up the two icons by name in the app's drawable folder, adds a big-picture style when an
 * image loaded and a sound from getNotificationTone, and posts the notification.
 */
package id.co.raltatec.android.sdk.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import id.co.raltatec.android.sdk.common.SdkUtils;

public class MgGcmListenerService extends GcmListenerService {

	/**
	 * Set on each message from the drawable named by mSmallIconName; getIdentifier gives 0 when no
	 * such drawable exists.
	 */
	private int mStatusDrawableResID;
	
	private int mLauncherDrawableResID;
	
	private String mTitleKey = "title";
	private String mBodyKey = "body";
	
	private String mSmallIconName = "ic_notif";
	private String mBigIconName = "ic_launcher";
	private String mIconFolderName = "drawable";
	
	private String mNotificationToneName = "tone";
	

	private static final String KTag = "MgGcmListener";
	
	/**
	 * Called when any message received from GCM.
	 * @param from The sender.
	 * @param data The data received.
	 */
	@Override
    public void onMessageReceived(String from, Bundle data){
        Log.d(KTag, "onMessageReceived() from " + from);
        
        Context context = getApplicationContext();
        
        PackageManager lPackageManager = this.getPackageManager();

        String lPackageName = this.getApplicationContext().getPackageName();

        // The launch intent carries the full push bundle under the extra push, so the opened
        // activity receives the message data.
        Intent lMainActivity = lPackageManager.getLaunchIntentForPackage(lPackageName);
        	lMainActivity.setAction(Intent.ACTION_VIEW);
        	
        	lMainActivity.putExtra("push", data);

        Bitmap lBitmap = null;
        String lImage = null;
        
        // Only the key img is picked out, matched in any letter case. If several keys differ only
        // in case, the last one iterated wins.
        for (String key : data.keySet()) {
            Log.d(KTag, "key=" + key + ", value=" + data.get(key));
           
            if(key.equalsIgnoreCase("img")){
            	lImage = data.getString(key);
            }
            
        }
        
        String lTitle = data.getString(mTitleKey);
        String lBody = data.getString(mBodyKey);
        
        if(lTitle == null || lTitle.isEmpty() == true){
        	return;
        }
        
        if(lBody == null || lBody.isEmpty() == true){
        	return;
        }
        
        // The image is fetched only after the title and body checks pass, so a dropped message
        // never triggers a download.
        if(lImage != null && lImage.isEmpty() == false){
        	lBitmap = SdkUtils.getBitmapFromURL(lImage);
        }
        
        Resources lAppResources = null;
        String lPckName = getPackageName();
    	 
    	// If the app's resources can't be fetched, the method returns and no notification is
    	// shown.
    	try{
    		lAppResources = lPackageManager.getResourcesForApplication(lPckName);
    	}catch(Exception e){
    		return;
    	}

    	if(lAppResources != null){    		
        	mStatusDrawableResID = lAppResources.getIdentifier(mSmallIconName, mIconFolderName, lPckName);
        	
        	mLauncherDrawableResID = lAppResources.getIdentifier(mBigIconName, mIconFolderName, lPckName);
    	}

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
            .setSmallIcon(mStatusDrawableResID)
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), mLauncherDrawableResID))
            .setContentTitle(lTitle)
            .setContentText(lBody)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, lMainActivity, PendingIntent.FLAG_UPDATE_CURRENT));
   
        if(lBitmap != null){
        	 mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
             	.bigPicture(lBitmap)
             	.setSummaryText(lBody));
        }
       
        Uri lSoundUri = getNotificationTone(mNotificationToneName);
        
        if(lSoundUri != null){
        	mBuilder.setSound(lSoundUri);
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 123 makes each push replace the previous notification instead of adding
        // another.
        mNotificationManager.notify(123, mBuilder.build());
    }
	
	private Uri getNotificationTone(String aToneName){
		Uri lToneUri = null;
		
		int lSdkVersion = android.os.Build.VERSION.SDK_INT;
		
		String lPackageName = getPackageName();
		
		try{
			if (lSdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				 
				boolean lIsCustomToneFound = true;
			     
			     if(lIsCustomToneFound){   
			     	lToneUri = Uri.parse("android.resource://" + lPackageName + "/raw/" + aToneName);
			     }else{
			     	lToneUri = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
			     }
			     		
			     Log.d(KTag, "toneUri=" + lToneUri);
			     
			     if(lIsCustomToneFound && lToneUri != null){
			    	 return lToneUri;
			     }	
			}
			
		}catch(Exception e){
			Log.e(KTag, "Tone not found");
		}
		
		return null;
	}
	
}
