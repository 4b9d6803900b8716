/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib.Cocos2dxHelper): the two statics the app calls.
 */
package org.cocos2dx.lib;

import android.os.Build;
import android.os.Environment;

public class Cocos2dxHelper {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean ExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
