package id.co.raltatec.android.common;

import java.security.MessageDigest;

public class NCryptoUtils {

    /**
     * MD5 of the UTF-8 bytes as lower-case hex; null when the digest is not available.
     */
    public static String Md5(String aText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints a negative byte unsigned: -1 gives "ff". So
                // the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null aText also ends up here and gives null.
            NLog.e("NCryptoUtils", "Md5 failed", e);
            return null;
        }
    }
}
