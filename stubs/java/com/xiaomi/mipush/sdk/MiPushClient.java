/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushClient (a push service, not served): no push server; it keeps the
 * aliases and topics in memory (getAllAlias/getAllTopic) and logs the calls through the app's logger.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
    private static final Set<String> sAliases = new LinkedHashSet<>();
    private static final Set<String> sTopics = new LinkedHashSet<>();

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + appId);
    }

    public static void setAlias(Context context, String alias, String category) {
        sAliases.add(alias);
        Logger.log("setAlias " + alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        sTopics.add(topic);
        Logger.log("subscribe " + topic);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(sAliases);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(sTopics);
    }
}
