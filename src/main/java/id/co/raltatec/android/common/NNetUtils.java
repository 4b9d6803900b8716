/*
 * Scans network interfaces in enumeration order and returns the text form of the first IPv4
 * address that is not loopback.
 */
package id.co.raltatec.android.common;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NNetUtils {

    /**
     * The device's first non-loopback IPv4 address, or null.
     */
    public static String GetIpAddress() {
        try {
            // A null enumeration or a SocketException from getNetworkInterfaces ends in the catch,
            // and the method then returns null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, even when they are the only non-loopback ones.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            NLog.e("NNetUtils", "GetIpAddress failed: " + e.getMessage());
        }
        return null;
    }
}
