/*
 * Drives the SDK's event calls and the event logger factory under Robolectric, then checks what
 * each analytics channel keeps: the log file in the app's files directory, the events Amplitude
 * stored to send, AppsFlyer's cached requests, the AdWords conversion and Facebook log lines, and
 * the MoEngage helper's events list. Each of the first three tests starts from a guest login, so a
 * user id exists for the user-bound channels. The private helpers read those stores after letting
 * background work run. amplitude returns null when no event of the type is stored, so the caller's
 * getJSONObject then fails the test.
 */
package id.co.raltatec.android.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.FacebookSdk;
import com.moengage.core.MoEHelper;
import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.R;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.activity.UserCenterTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Test
    public void purchaseAndCharacterReachEveryEnabledChannel() throws Exception {
        // The guest login leaves its user id saved; the log's user object and the channels' user
        // ids are checked against it.
        ZuoYaoJi game = UserCenterTest.loginAsGuest();
        long uid = SharedPreferencesManager.getInstance(game).loadLastUserId();
        FacebookSdk.setIsDebugEnabled(true); // the Facebook SDK shows its app events in the log
        RaltatecAndroidSdk.Events events = RaltatecAndroidSdk.getInstance(game).events();
        // Quantity 3 at unit price 0.99: the channels below expect the total, 3 × 0.99 = 2.97, not
        // the unit price.
        events.onTopup(3, 0.99, "IDR");
        events.onCharacterCreation("warrior", "Hero");
        // Lets queued work run before any store is read, since the calls above may return before
        // the channels have written.
        Device.settle();

        // Mainspring: the character (with the player) in the log file; purchases are not its to log
        String log = new String(Files.readAllBytes(new File(game.getFilesDir(), "mg_analytics_1001").toPath()));
        // The record carries the event name, a value of 0.0 and a properties object, in that key
        // order, as the file is written.
        assertTrue(log, log.contains("\"e\":\"create_character\",\"v\":0.0,\"p\":{"));
        assertTrue(log, log.contains("\"character_name\": \"Hero\"") && log.contains("\"u\":{\"uid\": " + uid));
        assertFalse(log, log.contains("\"e\":\"purchase\""));

        // Amplitude: the purchase and its revenue; issue 10 #8: the quantity is not the product id
        JSONObject purchase = amplitude("purchase").getJSONObject("event_properties");
        // 0.99 has no exact double, so 3 × 0.99 is only near 2.97; hence the tolerance.
        assertEquals(2.97, purchase.getDouble("price"), 1e-9);
        assertEquals("IDR", purchase.getString("currency"));
        JSONObject revenue = amplitude("revenue_amount").getJSONObject("event_properties");
        assertEquals(2.97, revenue.getDouble("$price"), 1e-9);
        assertFalse(revenue.toString(), revenue.has("$productId"));

        // AppsFlyer: the purchase request it keeps to send (no network here)
        String af = "";
        // AppsFlyer fills its request cache off the test thread: up to 20 settles, stopping once
        // the purchase shows up; if it never does, the assertion below prints whatever was cached.
        for (int i = 0; i < 20 && !af.contains("af_purchase"); i++) {
            Device.settle();
            af = appsFlyerRequests(game);
        }
        assertTrue(af, af.contains("af_purchase") && af.contains("af_revenue"));

        // Google Analytics' AdWords conversion, Facebook, MoEngage
        assertTrue(logged("AdWordsConversion", "1234567890 cgenLabel " + 3 * 0.99));
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"fb_mobile_purchase\""));
        List<Object[]> moe = MoEHelper.getInstance(game).events;
        // The top-up was sent before the character, so the purchase is second to last and the
        // character last; each entry holds the event name, then its attributes object.
        Object[] moePurchase = moe.get(moe.size() - 2);
        assertEquals("purchase", moePurchase[0]);
        assertEquals("IDR", ((JSONObject) moePurchase[1]).getString("currency"));
        assertEquals("create_character", moe.get(moe.size() - 1)[0]);
    }

    @Test
    public void userAttributesFollowLoginAndLogoutAndDeviceTrackingSignsTheUpload() throws Exception {
        ZuoYaoJi game = UserCenterTest.loginAsGuest();
        String uid = String.valueOf(SharedPreferencesManager.getInstance(game).loadLastUserId());
        // Login alone sets the same user id in Amplitude, AppsFlyer and MoEngage (as a number
        // there), and in the user object added to logged events.
        assertEquals(uid, Amplitude.getInstance().getUserId());
        assertEquals(uid, AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        assertEquals(Long.valueOf(uid), MoEHelper.getInstance(game).userAttributes.get("USER_ATTRIBUTES.USER_ID"));
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        assertTrue(sdk.events().getAnalyticsUserParameter().contains("\"uid\": " + uid));

        // The advertising id given here goes into the upload's auth header with the user id and
        // SDK version, each between semicolons; the header is URL-encoded, so it is decoded before
        // the checks.
        sdk.events().setLoggerDeviceTracking("adv-42");
        Device.settle();
        String auth = java.net.URLDecoder.decode(sdk.events().getAnalyticsAuthHeader(), "UTF-8");
        assertTrue(auth, auth.contains(";uid=" + uid + ";") && auth.contains(";advid=adv-42;") && auth.contains(";sdk=" + sdk.getVersionName() + ";"));
        // The SDK version code also ends up saved in shared preferences, as a string.
        assertEquals(String.valueOf(sdk.getVersionCode()), SharedPreferenceManager.getInstance(game).getSdkVerCode());

        // After the logout the user object is empty, and an event logged now carries that empty
        // user and an empty i list; endsWith shows it is the newest record.
        sdk.silentLogout();
        assertEquals("{}", sdk.events().getAnalyticsUserParameter());
        sdk.events().onNavigate("Shop");
        String log = new String(Files.readAllBytes(new File(game.getFilesDir(), "mg_analytics_1001").toPath()));
        assertTrue(log, log.endsWith("\"e\":\"navigate\",\"v\":0.0,\"p\":{\"location\": \"Shop\"},\"u\":{},\"i\":[]}"));
    }

    @Test
    public void channelsOnTheApplicationContextKeepStatsUserRevenueAndAdWordsPurchases() throws Exception {
        ZuoYaoJi game = UserCenterTest.loginAsGuest();
        String uid = Amplitude.getInstance().getUserId();
        Context app = game.getApplicationContext();
        // Channels are bit flags ORed into one mask; the logger is built on the application
        // context, not the activity.
        EventLogger logger = EventLoggerFactory.newLogger(app, EventLoggerFactory.EVENT_LOG_CHANNEL_APPSFLYER
                | EventLoggerFactory.EVENT_LOG_CHANNEL_GOOGLE | EventLoggerFactory.EVENT_LOG_CHANNEL_AMPLITUDE);
        assertNotNull(logger.getChannel(EventLoggerFactory.EVENT_LOG_CHANNEL_APPSFLYER));

        // every player stat reaches the event; the stats' user attributes (no user id) keep the user
        logger.logPlayerStats(app, 30f, 0.1f, 2, 0.5f, 3, 4, 0.6f, 0.7f, 0.25f, 12f);
        logger.setUserGPGSAttributes(app, 0.1f, 0.5f, 0.7f, 0.25f, 12f);
        JSONObject stats = amplitude("player_stats").getJSONObject("event_properties");
        assertEquals(0.5, stats.getDouble("gpgs_high_spender_probability"), 1e-6);
        assertEquals(0.25, stats.getDouble("gpgs_spend_probability"), 1e-6);
        assertEquals(12, stats.getDouble("gpgs_total_spend_next_28_days"), 1e-6);
        assertEquals(uid, Amplitude.getInstance().getUserId());

        // a purchase's passed value is its revenue; an equal event name, and the overload without a value, reach AdWords
        Bundle paid = new Bundle();
        paid.putString(TEventParam.KCurrency.toString(), "IDR");
        // new String gives an instance distinct from the literal, so the purchase is only
        // recognised if the name is compared by content.
        logger.log(app, new String("purchase"), 9.99, paid);
        assertEquals(9.99, amplitude("revenue_amount").getJSONObject("event_properties").getDouble("$price"), 1e-9);
        // The trailing space makes the amount end there, so a longer number starting with 9.99
        // would not match.
        assertTrue(logged("AdWordsConversion", "1234567890 cgenLabel 9.99 "));
        // The overload without a value takes the amount from the bundle's value entry, 4.5 here.
        paid.putDouble(TEventParam.KValue.toString(), 4.5);
        logger.log(app, "purchase", paid);
        assertTrue(logged("AdWordsConversion", "1234567890 cgenLabel 4.5 "));
    }

    @Test
    public void withoutAProductIdLoggingGoesOnWithoutMainspring() throws Exception {
        Device.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // The package's meta-data is copied, the product id key removed and the copy set back on
        // the shadowed package info, so the factory reads manifest data without a product id.
        Bundle meta = new Bundle(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData);
        meta.remove("id.co.raltatec.android.sdk.PRODUCT_ID");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Only the file-log channel is asked for: logging and flushing must still run without an
        // exception, and that channel is not created.
        EventLogger logger = EventLoggerFactory.newLogger(app, EventLoggerFactory.EVENT_LOG_CHANNEL_MAINSPRING);
        logger.logNavigate(app, "Shop");
        logger.flush();
        assertNull(logger.getChannel(EventLoggerFactory.EVENT_LOG_CHANNEL_MAINSPRING));
    }

    /** The newest event of that type that Amplitude stored to send. */
    private static JSONObject amplitude(String type) throws Exception {
        Object client = Amplitude.getInstance();
        // Amplitude queues events on its log thread; idling that thread's looper puts them in its
        // database before it is read through the private dbHelper field by reflection.
        shadowOf(((HandlerThread) ReflectionHelpers.getField(client, "logThread")).getLooper()).idle();
        List<JSONObject> stored = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(client, "dbHelper"), "getEvents",
                ClassParameter.from(long.class, -1L), ClassParameter.from(long.class, -1L));
        JSONObject found = null;
        // Each match replaces the previous one, so the last stored match is returned, or null when
        // none is stored.
        for (JSONObject e : stored) {
            found = type.equals(e.getString("event_type")) ? e : found;
        }
        return found;
    }

    /**
     * Joins every file in AppsFlyer's request cache folder; listFiles gives null while the folder
     * doesn't exist, which counts as no requests and yields an empty string.
     */
    private static String appsFlyerRequests(Activity a) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = new File(a.getFilesDir(), "AFRequestCache").listFiles();
        for (File f : files == null ? new File[0] : files) {
            all.append(new String(Files.readAllBytes(f.toPath())));
        }
        return all.toString();
    }

    /**
     * True if any log line under the tag contains the text; it is a plain substring match, so
     * callers add a delimiter such as a trailing space where a prefix match would be too loose.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
