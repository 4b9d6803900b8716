/*
 * Stand-in for the LINE SDK's LineApiResponseCode (the LINE SDK is not served): how a LINE log-in ended.
 */
package com.linecorp.linesdk;

/**
 * Fewer than the SDK's codes: its NETWORK_ERROR and SERVER_ERROR are absent here.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
