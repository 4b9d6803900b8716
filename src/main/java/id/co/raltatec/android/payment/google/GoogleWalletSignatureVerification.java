package id.co.raltatec.android.payment.google;

import android.util.Base64;

import id.co.raltatec.android.common.NLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Google Play purchase signature (SHA1withRSA) against the app's base64 public key.
 */
public class GoogleWalletSignatureVerification {

    /**
     * False for a missing key, data or signature, and for anything that fails to decode.
     */
    public static boolean verify(String aBase64PublicKey, String aSignedData, String aSignature) {
        // Empty signed data gets through here; only null data is rejected.
        if (aBase64PublicKey == null || aBase64PublicKey.isEmpty() || aSignedData == null
                || aSignature == null || aSignature.isEmpty()) {
            NLog.e("GoogleWalletSignatureVerification", "Missing key, data or signature");
            return false;
        }

        try {
            // The key must be a base64 X.509 SubjectPublicKeyInfo, as Google Play provides it.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(aBase64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The JSON must be verified exactly as received; re-serialized JSON would not match
            // the signature.
            sig.update(aSignedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(aSignature, Base64.DEFAULT));
        } catch (Exception e) {
            NLog.e("GoogleWalletSignatureVerification", "Signature check failed", e);
            return false;
        }
    }
}
