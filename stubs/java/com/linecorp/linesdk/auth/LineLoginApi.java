/*
 * Stand-in for the LINE SDK's LineLoginApi (the LINE SDK is not served): a sign-in service. The log-in intent names
 * the LINE log-in screen, which no activity here answers: only the user's part (a run or a test giving the activity
 * result) signs in. The result is read from the returned intent's extras: "response_code" (a LineApiResponseCode
 * name), "access_token" and "error_message".
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    private static LineAccessToken sCurrentToken;

    /** The token of the last successful log-in read from a result, or null. */
    public static LineAccessToken getCurrentAccessToken() {
        return sCurrentToken;
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        // The context is ignored and the intent has only an action, where the SDK's names its own
        // log-in activity.
        return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String code = intent == null ? null : intent.getStringExtra("response_code");
        if (code == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("no log-in result"));
        }
        LineApiResponseCode responseCode = LineApiResponseCode.valueOf(code);
        String message = intent.getStringExtra("error_message");
        LineCredential credential = responseCode == LineApiResponseCode.SUCCESS
                ? new LineCredential(new LineAccessToken(intent.getStringExtra("access_token"))) : null;
        if (credential != null) {
            sCurrentToken = credential.getAccessToken();
        }
        return new LineLoginResult(responseCode, credential, new LineApiError(message == null ? "" : message));
    }
}
