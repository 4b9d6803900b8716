package id.co.raltatec.android.social.line;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.auth.LineLoginApi;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

/**
 * Static checks of the LINE session that the LINE SDK keeps after a login.
 */
public class NLineUtils {

    /**
     * Answers KErrNone with the token while the SDK holds an access token, KErrNotFound otherwise.
     */
    public static void isAuthValid(ILineSessionObserver aObserver) {
        LineAccessToken token = LineLoginApi.getCurrentAccessToken();
        // A missing token object, a null string and an empty string all count as no session.
        if (token != null && token.getAccessToken() != null && !token.getAccessToken().isEmpty()) {
            // Answers synchronously, before isAuthValid returns.
            aObserver.onAuthenticate(TError.KErrNone, "", token.getAccessToken());
        } else {
            NLog.d("NLineUtils", "No LINE session");
            aObserver.onAuthenticate(TError.KErrNotFound, "", null);
        }
    }
}
