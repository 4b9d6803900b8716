/*
 * Stand-in for the LINE SDK's LineAccessToken: the access token a LINE log-in gives.
 */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String mAccessToken;

    public LineAccessToken(String aAccessToken) {
        mAccessToken = aAccessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
