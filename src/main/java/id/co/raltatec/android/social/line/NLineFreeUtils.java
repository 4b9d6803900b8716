/*
 * Starts a LINE login through the LINE SDK and maps its result back to a stored observer. Login
 * must run first: it saves the request code and observer in static fields. onActivityResult later
 * checks these fields before reading the result intent. A second Login call replaces the first
 * observer and request code.
 */
package id.co.raltatec.android.social.line;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

public class NLineFreeUtils {

    private static int mLineRequestCode = -1;
    private static ILineSessionObserver mObserver = null;

    public static void Login(Activity aActivity, String aLineId, int aLineRequestCode, ILineSessionObserver aObserver){
        mLineRequestCode = aLineRequestCode;
        mObserver = aObserver;

        Intent LoginIntent = LineLoginApi.getLoginIntent(aActivity,aLineId);
        aActivity.startActivityForResult(LoginIntent, aLineRequestCode);
    }

    /**
     * Reports nothing when no observer is stored or the request code differs. On success it passes
     * the LINE access token, on cancel KErrCancel, and on any other response code KErrGeneral,
     * each with an empty user id.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(mObserver == null) {
            NLog.e("NLineFreeUtils","Observer is null");
        }
        else if(requestCode != mLineRequestCode) {
            NLog.e("NLineFreeUtils","Unsupported Request");
        }
        else {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            NLog.e("ERROR",result.getErrorData().toString());
            switch (result.getResponseCode()) {
                case SUCCESS:
                    String token = result.getLineCredential().getAccessToken().getAccessToken();
                    mObserver.onAuthenticate(TError.KErrNone,"",token);
                    break;
                case CANCEL:
                    NLog.e("NLineFreeUtils","LINE Login Canceled by user!!");
                    mObserver.onAuthenticate(TError.KErrCancel,"",null);
                    break;
                default:
                    NLog.e("NLineFreeUtils","Login FAILED!");
                    NLog.e("NLineFreeUtils",result.getErrorData().toString());
                    mObserver.onAuthenticate(TError.KErrGeneral,"",null);
                    break;
            }
        }
    }
}
