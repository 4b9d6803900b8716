/*
 * Builds an EventLogger whose analytics channels are chosen by a bit mask of the
 * EVENT_LOG_CHANNEL_* flags. The one-argument newLogger only constructs the logger. The
 * two-argument form calls it, then for each flag it tests it builds the matching channel class
 * with the application Context and registers that channel under the same flag through addChannel.
 * The channels are tried one after another in a fixed order, each guarded on its own, so a channel
 * whose setup throws is logged and skipped while the rest are still added. The class keeps no
 * state, and every call returns a new logger.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.os.Bundle;

import id.co.raltatec.android.analytics.amplitude.AmplitudeLogChannel;
import id.co.raltatec.android.analytics.appsflyer.AppsFlyerLogChannel;
import id.co.raltatec.android.analytics.chartboost.ChartBoostLogChannel;
import id.co.raltatec.android.analytics.facebook.FacebookLogChannel;
import id.co.raltatec.android.analytics.firebase.FirebaseLogChannel;
import id.co.raltatec.android.analytics.flurry.FlurryAnalyticsLogChannel;
import id.co.raltatec.android.analytics.google.GAnalyticsLogChannel;
import id.co.raltatec.android.analytics.mainspring.MainspringLogChannel;
import id.co.raltatec.android.analytics.mat.MATLogChannel;
import id.co.raltatec.android.analytics.moengage.MoEAnalyticsLogChannel;
import id.co.raltatec.android.analytics.talkingdata.TalkingDataLogChannel;
import id.co.raltatec.android.analytics.valuepotion.ValuePotionLogChannel;
import id.co.raltatec.android.common.NLog;

public class EventLoggerFactory {
    private static final String TAG = "EventLoggerFactory";

    /**
     * Each channel flag below is a distinct single bit, so callers combine channels with bitwise
     * OR; for example 0x1 | 0x8 gives 0x9, which selects the first and fourth flags. NONE is zero
     * and sets no bit, so passing it to newLogger(Context, int) adds no channel.
     */
    public static final int EVENT_LOG_CHANNEL_NONE = 0x00000000;
    public static final int EVENT_LOG_CHANNEL_FACEBOOK = 0x00000001;
    public static final int EVENT_LOG_CHANNEL_APPSFLYER = 0x00000002;
    public static final int EVENT_LOG_CHANNEL_MAINSPRING = 0x00000004;
    public static final int EVENT_LOG_CHANNEL_GOOGLE = 0x00000008;
    public static final int EVENT_LOG_CHANNEL_FLURRY = 0x00000010;
    public static final int EVENT_LOG_CHANNEL_MAT = 0x00000020;
    public static final int EVENT_LOG_CHANNEL_PARTY = 0x00000040;
    public static final int EVENT_LOG_CHANNEL_VALUEPOTION = 0x00000080;
    public static final int EVENT_LOG_CHANNEL_MOENGAGE = 0x00000100;
    public static final int EVENT_LOG_CHANNEL_TALKING_DATA = 0x00000200;
    public static final int EVENT_LOG_CHANNEL_CHARTBOOST = 0x00000400;
    public static final int EVENT_LOG_CHANNEL_FIREBASE = 0x00000800;
    public static final int EVENT_LOG_CHANNEL_AMPLITUDE = 0x00001000;
    /**
     * ALL sets every bit except the sign bit, so every flag tested in newLogger(Context, int)
     * matches; any set bit that no branch tests is ignored.
     */
    public static final int EVENT_LOG_CHANNEL_ALL = 0x7fffffff;

    /**
     * Returns a fresh EventLogger for the given context and registers no channel itself; the
     * mask-based overload starts from this result.
     */
    public static EventLogger newLogger(Context appContext) {
        return new EventLogger(appContext);
    }

    /**
     * Always returns the new logger, even when nothing is requested or every requested channel
     * fails, so the return value alone does not tell a caller which channels were added.
     */
    public static EventLogger newLogger(Context appContext, int channels) {
        EventLogger eventLogger = newLogger(appContext);
        // initContext is never assigned, so every channel constructor below receives a null
        // Bundle; a constructor that rejects it fails into its catch block and that channel is
        // skipped.
        Bundle initContext = null;

        // For a single-bit flag, (channels & FLAG) == FLAG is true exactly when that bit is set;
        // e.g. channels = 0x00000802 matches only the 0x2 and 0x800 branches. The order of these
        // checks, not the order of bits in the mask, decides the order in which channels are
        // added.
        if ((channels & EVENT_LOG_CHANNEL_FACEBOOK) == EVENT_LOG_CHANNEL_FACEBOOK) {
            // The try covers both construction and addChannel, so an Exception from either drops
            // only this channel; Throwables that are not Exceptions, such as Errors, are not
            // caught and propagate to the caller.
            try {
                NLog.d(TAG, "Initializing Facebook log channel...");
                eventLogger.addChannel(EVENT_LOG_CHANNEL_FACEBOOK,
                        new FacebookLogChannel(appContext, initContext));
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize Facebook log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_APPSFLYER) == EVENT_LOG_CHANNEL_APPSFLYER) {
            try {
                NLog.d(TAG, "Initializing AppsFlyer log channel...");
                eventLogger.addChannel(EVENT_LOG_CHANNEL_APPSFLYER,
                        new AppsFlyerLogChannel(appContext, initContext));
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize AppsFlyer log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_MAINSPRING) == EVENT_LOG_CHANNEL_MAINSPRING) {
            try {
                NLog.d(TAG, "Initializing Mainspring log channel...");
                eventLogger.addChannel(EVENT_LOG_CHANNEL_MAINSPRING,
                        new MainspringLogChannel(appContext, initContext));
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize Mainspring log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_GOOGLE) == EVENT_LOG_CHANNEL_GOOGLE) {
            try {
                NLog.d(TAG, "Initializing GoogleAnalytics log channel...");
                eventLogger.addChannel(EVENT_LOG_CHANNEL_GOOGLE,
                        new GAnalyticsLogChannel(appContext, initContext));
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize GoogleAnalytics log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_FLURRY) == EVENT_LOG_CHANNEL_FLURRY) {
            try {
                NLog.d(TAG, "Initializing Flurry log channel...");
                eventLogger.addChannel(EVENT_LOG_CHANNEL_FLURRY,
                        new FlurryAnalyticsLogChannel(appContext, initContext));
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize Flurry log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_MAT) == EVENT_LOG_CHANNEL_MAT) {
            try {
                NLog.d(TAG, "Initializing MAT log channel...");
                eventLogger.addChannel(EVENT_LOG_CHANNEL_MAT,
                        new MATLogChannel(appContext, initContext));
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize MAT log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_VALUEPOTION) == EVENT_LOG_CHANNEL_VALUEPOTION) {
            try {
                NLog.d(TAG, "Initializing ValuePotion log channel...");
                eventLogger.addChannel(EVENT_LOG_CHANNEL_VALUEPOTION,
                        new ValuePotionLogChannel(appContext, initContext));
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize ValuePotion log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_MOENGAGE) == EVENT_LOG_CHANNEL_MOENGAGE) {
            try {
                NLog.d(TAG, "Initializing MoEngage log channel...");
                MoEAnalyticsLogChannel moe = new MoEAnalyticsLogChannel(appContext,initContext);
                eventLogger.addChannel(EVENT_LOG_CHANNEL_MOENGAGE, moe);
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize MoEngage log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_TALKING_DATA) == EVENT_LOG_CHANNEL_TALKING_DATA) {
            try {
                NLog.d(TAG, "Initializing TalkingData log channel...");
                TalkingDataLogChannel td = new TalkingDataLogChannel(appContext,initContext);
                eventLogger.addChannel(EVENT_LOG_CHANNEL_TALKING_DATA, td);
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize TalkingData log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_CHARTBOOST) == EVENT_LOG_CHANNEL_CHARTBOOST) {
            try {
                NLog.d(TAG, "Initializing ChartBoost log channel...");
                ChartBoostLogChannel cboost = new ChartBoostLogChannel(appContext,initContext);
                eventLogger.addChannel(EVENT_LOG_CHANNEL_CHARTBOOST, cboost);
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize ChartBoost log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_FIREBASE) == EVENT_LOG_CHANNEL_FIREBASE) {
            try {
                NLog.d(TAG, "Initializing Firebase log channel...");
                FirebaseLogChannel firebase = new FirebaseLogChannel(appContext,initContext);
                eventLogger.addChannel(EVENT_LOG_CHANNEL_FIREBASE, firebase);
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize Firebase log channel.", ex);
            }
        }

        if ((channels & EVENT_LOG_CHANNEL_AMPLITUDE) == EVENT_LOG_CHANNEL_AMPLITUDE) {
            try {
                NLog.d(TAG, "Initializing Amplitude log channel...");
                AmplitudeLogChannel ampLog = new AmplitudeLogChannel(appContext,initContext);
                eventLogger.addChannel(EVENT_LOG_CHANNEL_AMPLITUDE, ampLog);
            } catch (Exception ex) {
                NLog.e(TAG, "Failed to initialize Amplitude log channel.", ex);
            }
        }

        // Logged once after every requested branch has been attempted, whether or not any of them
        // succeeded.
        NLog.d(TAG, String.format("Initialized %d log channels.", eventLogger.getNumChannels()));

        return eventLogger;
    }
}
