/*
 * Stand-in for the MoEngage SDK's MoEHelper (no registry serves MoEngage). Plain: nothing is sent anywhere; the
 * tracked events and the user attributes are only recorded in memory, in the order they were given.
 */
package com.moengage.core;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {
    private static MoEHelper sInstance;

    /** Each tracked event: {name, attributes (a JSONObject)}. */
    public final List<Object[]> events = new ArrayList<Object[]>();
    public final Map<String, Object> userAttributes = new LinkedHashMap<String, Object>();

    public static synchronized MoEHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MoEHelper();
        }
        return sInstance;
    }

    public void trackEvent(String name, JSONObject attributes) {
        events.add(new Object[] {name, attributes});
    }

    public void setUserAttribute(String name, Object value) {
        userAttributes.put(name, value);
    }
}
