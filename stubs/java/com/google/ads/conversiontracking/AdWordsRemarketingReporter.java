/*
 * Stand-in for the AdWords conversion tracking SDK's AdWordsRemarketingReporter (an ad service, not served): it logs
 * the remarketing parameters it is given and sends nothing.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {
    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
        Log.d("AdWordsRemarketing", conversionId + " " + customParameters);
    }
}
