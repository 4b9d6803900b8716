/*
 * Classifies the active connection into a short label by checking, in turn, whether any network is
 * connected, whether it is Wi-Fi, whether it is mobile and, for mobile, which telephony subtype it
 * reports.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {

    /**
     * The active network as text: "WIFI", "2G", "3G", "4G", "?" for another type, "-" when offline.
     */
    public static String getNetworkClass(Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "-";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Ethernet, Bluetooth and other non-mobile types end here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "?";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            // Every mobile subtype not listed above, such as UMTS or HSPA, and any subtype this
            // switch does not know, is reported as 3G.
            default:
                return "3G";
        }
    }
}
