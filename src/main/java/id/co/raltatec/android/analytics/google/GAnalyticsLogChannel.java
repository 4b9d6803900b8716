package id.co.raltatec.android.analytics.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.EventLogger;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.common.NLog;

import java.util.List;

/**
 * Sends events to Google Analytics and purchase events to AdWords conversion and remarketing. If
 * the config cannot be read, mTracker stays null and Analytics hits are skipped in log.
 */
public class GAnalyticsLogChannel extends BaseChannel {
    /**
     * Tag for use in log messages
     */
    private static final String TAG = "GAnalyticsLogChannel";
    /**
     * Default category to use when logging data.
     */
    private static final String DEFAULT_CATEGORY = "All";

    private Context mContext ;
    private Tracker mTracker;
    private String mGoogleAdwordsConversionId;
    private String mGoogleAdwordsAlphanumeric;


    public GAnalyticsLogChannel(Context appContext,Bundle initContext) {
        super(appContext, initContext);

        mContext = appContext ;

        // If it was initialized, retrieve instance of the Tracker object.
        String trackingId = null ;
        boolean debugMode = false ;

        try {

            // Throws IllegalArgumentException when a required manifest setting is missing; that is
            // caught below and leaves the channel without a tracker.
            GAnalyticsConfig config = GAnalyticsConfig.getInstance(appContext);

            trackingId = config.getTrackingId();
            debugMode = config.getDebugMode();

            mGoogleAdwordsConversionId = config.getConversionId();
            mGoogleAdwordsAlphanumeric = config.getAlphaNumeric();


        } catch (IllegalArgumentException ex) {
            mTracker = null;
            NLog.e(TAG, String.format("Exception raised: %s", ex.toString()));
            // Returning here skips tracker creation, so every later mTracker use must tolerate
            // null.
            return;
        }

        mTracker = getGaTracker(mContext, trackingId, debugMode);
        NLog.d(TAG, String.format("%s initialization successful", TAG));
    }


    @Override
    public void activate(Context context, double value) {
        NLog.d(TAG, "activate");
        // The cast requires an Activity; passing an application context throws ClassCastException.
        GoogleAnalytics.getInstance(context).reportActivityStart((Activity)context);

    }

    @Override
    public void deactivate(Context context, double value) {
        NLog.d(TAG, "deactivate");
        GoogleAnalytics.getInstance(context).reportActivityStop((Activity)context);
    }


    /**
     *
     * @param context The application context pertaining to this tracking session
     * @param aTrackingId Configured Google Analytics account id
     * @param aDebugMode Debug mode flag to indicate whether the Google Analytics tracker
     *                   should be initialized in debug mode
     * @return the new tracker, or null if none could be created
     */
    private Tracker getGaTracker(final Context context, final String aTrackingId,
                                 final Boolean aDebugMode) {

        NLog.d(TAG, String.format("gaGetTracker - tracking id: %s  debugMode: %s",
                aTrackingId, aDebugMode));
        // Obtain the shared Tracker instance.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        // Debug mode opts the app out and sets dry run, so hits are built and logged verbosely but
        // not reported.
        if(aDebugMode){
            NLog.d(TAG, "Debug mode is active.");
            GoogleAnalytics.getInstance(context).setAppOptOut(true);
            GoogleAnalytics.getInstance(context).setDryRun(true);
            GoogleAnalytics.getInstance(context).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        }

        Tracker tracker = analytics.newTracker(aTrackingId);

        if(tracker!=null) {
            //How long an app can remain in the background before starting a new session.
            // Specified in seconds.
            tracker.setSessionTimeout(5 * 60);
            // Disable auto activity tracking since all activity will be tracked manually.
            tracker.enableAutoActivityTracking(false);
            // Enable AdvertisingId reporting.
            tracker.enableAdvertisingIdCollection(true);
        }

        return tracker;
    }

    private Boolean customHandleEvent(final Context context, final String aEvent,
                                      final String aCategory, final String aLabel,
                                      final Double aValue, final Bundle aParams) {
        // Can the event string be mapped to a known event?
        final TEvent event = TEvent.fromString(aEvent);
        if (event != null) {
            NLog.d(TAG, String.format("Mapped %s to a known event.", aEvent));

            // Should the event be handled custom?
            if (event == TEvent.KActivityStart) {
                GoogleAnalytics.getInstance(context).reportActivityStart((Activity)context);
                // Unlike the KActivityEnd branch, this one does not check mTracker for null.
                mTracker.setScreenName(aLabel);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                // Clearing the screen name keeps later hits from being attributed to this screen.
                mTracker.setScreenName(null);
                NLog.d(TAG, String.format("Custom handled event %s - screen name: %s", aEvent, aLabel));
                return true;

            } else if (event == TEvent.KActivityEnd) {
                if(mTracker!=null)mTracker.setScreenName(null);
                GoogleAnalytics.getInstance(context).reportActivityStop((Activity)context);
                NLog.d(TAG, String.format("Custom handled event %s.", aEvent));
                return true;
            }

            // Nope, did not handle the event.
            return false;


        } else {
            NLog.d(TAG, String.format("%s is not a known event.", aEvent));
        }
        return false;
    }



    private String getCategory(final Bundle aParams) {
        // The category comes from the logger's current category.
        String category;
        // The bundle is ignored; the category always comes from EventLogger, falling back to
        // DEFAULT_CATEGORY when it is null or only whitespace.
        category = EventLogger.getCurrentCategory();

        // Use the default category?
        if (category == null || category.trim().length() == 0) {
            category = DEFAULT_CATEGORY;
        }
        return category;
    }

    private String getLabel (final Bundle aParams) {
        // Did the client specify a valid label within the parameters?
        return aParams.containsKey(TEventParam.KLabel.toString())?aParams.getString(TEventParam.KLabel.toString()):null;
    }

    private String getPrice (final Bundle aParams) {
        // Did the client specify a valid price within the parameters?
        return aParams != null && aParams.containsKey(TEventParam.KValue.toString())?Double.toString(aParams.getDouble(TEventParam.KValue.toString())):"0";
    }



    /**
     * Call into the AdWords Conversion Reporting SDK.
     * @param aBundle - parameters associated with the event being logged.
     * @param aValue - the event's value, used as the price when given.
     */
    private void doAdWordsReport(final Context aContext, final Bundle aBundle, final Double aValue) {
            // The final true marks the conversion as repeatable.
            AdWordsConversionReporter.reportWithConversionId(aContext,
                    mGoogleAdwordsConversionId,
                    mGoogleAdwordsAlphanumeric,
                    aValue != null ? Double.toString(aValue) : getPrice(aBundle),
                    true);

            // Extend the parameters into the format expected by the AdWords remarketing SDK.
            AdWordsRemarketingReporter.reportWithConversionId(
                    aContext,
                    mGoogleAdwordsConversionId,
                    mapBundleToMap(aBundle, true));


    }


    private void log(final Context aContext,final String aCategory,
                     final String aEvent,final String aLabel,final Double aValue,
                     final Bundle aParams) {

        if(mTracker!=null) {
            NLog.d(TAG, String.format("log - event: %s  category: %s  label: %s  value: %f  package: %s",
                    aEvent, aCategory, aLabel, aValue != null ? aValue : 0.0, mContext.getPackageName()));

            // Raise the log event
            NLog.d(TAG, String.format("Event %s is not custom handled.", aEvent));

            // An app view hit is sent before every event hit.
            mTracker.send(new HitBuilders.AppViewBuilder().build());

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(aCategory)
                    .setAction(aEvent);

            if (aLabel != null) builder = builder.setLabel(aLabel);

            // Analytics event values are whole numbers, so the value is rounded, e.g. 2.5 becomes
            // 3 and 2.4 becomes 2.
            if (aValue != null) builder = builder.setValue(java.lang.Math.round(aValue));

            mTracker.send(builder.build());
        }


        if(TEvent.KPurchase.toString().equals(aEvent)){
            // AdWords uses different features than the standard Google Analytics reporting.
            doAdWordsReport(aContext,aParams,aValue);
        }else  if(TEvent.KNavigate.toString().equals(aEvent)){
            if(mTracker!=null) mTracker.setScreenName("");
        }

    }

    @Override
    public void log(Context context, String aEvent) {
        log(context, DEFAULT_CATEGORY,aEvent, null,null, null);
    }

    @Override
    public void log(Context context, String aEvent, double aValue) {
        log(context, DEFAULT_CATEGORY,aEvent, null, aValue, null);
    }

    @Override
    public void log(Context context, String aEvent, Bundle aParams) {
        String aCategory = null;
        String aLabel = null;
        if(aParams!=null){
            aCategory = getCategory(aParams);
            aLabel = getLabel(aParams);
        }

        log(context,aCategory,aEvent, aLabel,null, aParams);
    }

    @Override
    public void log(Context context, String aEvent, Bundle aParams, List<Bundle> aItems) {
        log(context, aEvent, aParams);
    }

    @Override
    public void log(Context context, String aEvent, double aValue, Bundle aParams) {
        String aCategory = null;
        String aLabel = null;
        if(aParams!=null){
            aCategory = getCategory(aParams);
            aLabel = getLabel(aParams);
        }

        NLog.d(TAG, String.format("log - event: %s  category: %s  label: %s  value: %f  package: %s",
                aEvent, aCategory, aLabel, aValue,mContext.getPackageName()));

        log(context,aCategory,aEvent, aLabel,aValue, aParams);
    }

    @Override
    public void log(Context context, String aEvent, double aValue, Bundle aParams, List<Bundle> aItems) {
        log(context,aEvent,aValue,aParams);
    }

    /**
     * No-op; hits are dispatched by Google Analytics itself.
     */
    @Override
    public void flush() {



    }
}
