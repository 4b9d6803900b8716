/*
 * Stand-in for the AdWords conversion tracking SDK's AdWordsConversionReporter (an ad service, not served): it logs
 * the conversion it is given and sends nothing.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        Log.d("AdWordsConversion", conversionId + " " + label + " " + value + " repeatable=" + isRepeatable);
    }
}
