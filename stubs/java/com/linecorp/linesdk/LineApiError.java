/*
 * Stand-in for the LINE SDK's LineApiError: the error message of a LINE log-in result ("" when there is none).
 */
package com.linecorp.linesdk;

public class LineApiError {
    private final String mMessage;

    public LineApiError(String aMessage) {
        mMessage = aMessage;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + mMessage + "'}";
    }
}
