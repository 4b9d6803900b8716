/*
 * Stand-in for the Xiaomi MiPush SDK's LoggerInterface (not served): the logger an app gives the push client.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
