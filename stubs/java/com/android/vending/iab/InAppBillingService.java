/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's billing API, version 3; no registry serves
 * it). A billing service, plain and in memory: nothing is owned or bought unless a test's own call to setPurchase
 * sets a purchase. The purchase screen is an intent started for a result; setPurchase gives the result data that
 * screen would return. A purchase stays owned until consumed.
 */
package com.android.vending.iab;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class InAppBillingService {
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Owned purchases: {purchase JSON, signature, purchase token}. */
    private static final List<String[]> sOwned = new ArrayList<String[]>();

    /** The owned purchases as {purchase JSON, signature} pairs. */
    public static List<String[]> getPurchases() {
        List<String[]> result = new ArrayList<String[]>();
        for (String[] p : sOwned) {
            result.add(new String[] {p[0], p[1]});
        }
        return result;
    }

    public static Intent getBuyIntent(String sku, String developerPayload) {
        return new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
    }

    /** A test's own call: the user paid. Returns the purchase screen's result data. */
    public static Intent setPurchase(String purchaseJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(purchaseJson);
        sOwned.add(new String[] {purchaseJson, signature, o.optString("purchaseToken", o.optString("token"))});
        return new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                .putExtra(INAPP_PURCHASE_DATA, purchaseJson).putExtra(INAPP_DATA_SIGNATURE, signature);
    }

    public static int consume(String purchaseToken) {
        for (String[] p : sOwned) {
            if (p[2].equals(purchaseToken)) {
                sOwned.remove(p);
                return BILLING_RESPONSE_RESULT_OK;
            }
        }
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
