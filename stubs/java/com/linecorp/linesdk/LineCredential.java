/*
 * Stand-in for the LINE SDK's LineCredential: the credential of a successful LINE log-in.
 */
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken mAccessToken;

    public LineCredential(LineAccessToken aAccessToken) {
        mAccessToken = aAccessToken;
    }

    public LineAccessToken getAccessToken() {
        return mAccessToken;
    }
}
