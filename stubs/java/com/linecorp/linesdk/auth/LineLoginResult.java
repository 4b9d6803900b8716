/*
 * Stand-in for the LINE SDK's LineLoginResult: how a LINE log-in ended, with its credential on success and its
 * error (never null) otherwise.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginResult {
    private final LineApiResponseCode mResponseCode;
    private final LineCredential mLineCredential;
    private final LineApiError mErrorData;

    LineLoginResult(LineApiResponseCode aResponseCode, LineCredential aLineCredential, LineApiError aErrorData) {
        mResponseCode = aResponseCode;
        mLineCredential = aLineCredential;
        mErrorData = aErrorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
