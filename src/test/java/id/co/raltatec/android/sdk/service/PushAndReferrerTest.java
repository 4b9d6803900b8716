/*
 * Tests two inbound paths. A push message handled by the listener service becomes a notification,
 * and opening it is logged exactly once whether the game is running or started fresh.
 * Install-referrer broadcasts are stored, URL-decoded when needed, and the stored referrer is
 * later sent with the install request when the game launches. openPushes counts logged opens in
 * the analytics helper's event list, and the platform server's log shows the image fetch and the
 * install post.
 */
package id.co.raltatec.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.moengage.core.MoEHelper;
import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.ZuoYaoJi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndReferrerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessageBecomesANotificationAndOpeningItIsLogged() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        MgGcmListenerService gcm = Robolectric.setupService(MgGcmListenerService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("title", "Double gold");
        data.putString("IMG", "https://northwind-id.example/images/event.png");
        // Without a body no notification with id 123 is posted.
        gcm.onMessageReceived("123456789012", data);
        assertNull("no body, no notification", shadowOf(notifications).getNotification(123));

        data.putString("body", "Today only");
        // With a body the notification appears under id 123, with title, text, auto-cancel, the
        // raw tone sound and the ic_notif small icon.
        gcm.onMessageReceived("123456789012", data);
        Notification shown = shadowOf(notifications).getNotification(123);
        assertEquals("Double gold", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today only", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("android.resource://com.raltatec.android.CGEN/raw/tone", shown.sound.toString());
        assertEquals(app.getResources().getIdentifier("ic_notif", "drawable", app.getPackageName()),
                shown.getSmallIcon().getResId());
        // the image key is matched in any case and shown as a big picture
        assertTrue(PlatformServer.start().log().contains("GET /images/event.png -> image"));
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));

        // The tap intent targets the game activity with ACTION_VIEW and carries the push data
        // under "push".
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ZuoYaoJi.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("Today only", open.getBundleExtra("push").getString("body"));

        // the player taps it while the game runs
        MoEHelper.getInstance(app).events.clear();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(game, open);
        // Delivering the intent to the running game through onNewIntent logs one open.
        assertEquals(1, openPushes());

        // or it starts the game
        Device.prepare();
        Robolectric.buildActivity(ZuoYaoJi.class, open).setup();
        // Starting the game from the same intent after Device.prepare() must also leave exactly
        // one logged open.
        assertEquals(1, openPushes());
    }

    private long openPushes() {
        // Counts events named open_push whose second element's text contains ACTION_VIEW.
        return MoEHelper.getInstance(app).events.stream().filter(e -> e[0].equals("open_push")
                && e[1].toString().contains(Intent.ACTION_VIEW)).count();
    }

    @Test
    public void installReferrerIsStoredAndSentWithTheInstallData() throws Exception {
        Device.prepare();
        // The reset and the cleared sent flag make the install post the first entry in the log.
        PlatformServer.start().reset();
        SharedPreferencesManager.getInstance(app).saveSentInstallReferrer(false);
        // a referrer that is not URL-encoded is kept as it came
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop&utm_content=50%off"));
        // Idling the main looper delivers the queued broadcast before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=shop&utm_content=50%off", SharedPreferencesManager.getInstance(app).loadInstallReferrer());
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dnewsletter%26utm_medium%3Demail%26utm_campaign%3Dspring"));
        // The encoded referrer replaces the first one after decoding, and the empty one does not
        // overwrite it.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=newsletter&utm_medium=email&utm_campaign=spring",
                SharedPreferencesManager.getInstance(app).loadInstallReferrer());

        ZuoYaoJi game = Device.launch(true);
        // At most 20 settles, so the test fails instead of hanging if the install post never
        // arrives.
        for (int i = 0; i < 20 && PlatformServer.start().log().isEmpty(); i++) {
            Device.settle(); // the install data waits for a background look-up
        }
        String install = PlatformServer.start().log().get(0);
        // The post carries ref_campaign=spring and ref_source=newsletter, taken from the stored
        // decoded referrer.
        assertTrue(install, install.startsWith("POST /v1/game/install ref_campaign=spring ref_source=newsletter ")
                && install.endsWith("-> error 0"));
        assertTrue(SharedPreferencesManager.getInstance(game).hasSentInstallReferrer());
    }
}
