/*
 * Checks the SDK's server-list screen: it needs a logged-in member, shows recent, recommended and
 * listed servers, and returns the chosen server as its activity result. Each test launches the
 * game through LoginScreenTest's launch, logs in with play-now where needed, opens the list with
 * displayServerList and follows the activity it starts. chosen reads a choice back, requiring
 * RESULT_OK and a finishing activity before decoding the server from the result intent.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static id.co.raltatec.android.sdk.ui.activity.LoginScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SGameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * Tag of the server dialog that every view lookup here uses.
     */
    private static final String D = "ServerDialogFragment";

    @Test
    public void showsTheServersAndReturnsTheChosenOne() throws Exception {
        ZuoYaoJi game = launch();
        Activity w = open(game, 8);
        click(w, W, "btnLoginPlayNow");
        // Confirms the play-now log-in finished; the list needs that session.
        member(w);

        Activity s = list(game);
        // Nothing was chosen before, so the recent area is empty.
        assertEquals(0, ((ViewGroup) view(s, D, "layoutRecent")).getChildCount());
        View recommended = ((ViewGroup) view(s, D, "layoutRecommended")).getChildAt(0);
        assertEquals("Server 2", name(s, recommended));
        GridView grid = (GridView) view(s, D, "gvServer");
        assertEquals("Server 1", ((SGameServer) grid.getAdapter().getItem(0)).getName());
        assertEquals("Server 3", ((SGameServer) grid.getAdapter().getItem(1)).getName());
        assertTrue(grid.getAdapter().isEnabled(0));
        assertFalse(grid.getAdapter().isEnabled(1)); // under maintenance: it can't be chosen
        assertTrue(recommended.performClick());
        Device.settle();
        // Server 2 comes back as id 102, and the SDK keeps it as the last server.
        assertEquals(102, chosen(s).getServerId());
        assertEquals(102, RaltatecAndroidSdk.getInstance(game).getLastServerInfo().getServerId());

        // the last server comes back as the recent one; another one is chosen from the list
        s = list(game);
        assertEquals("Server 2", name(s, ((ViewGroup) view(s, D, "layoutRecent")).getChildAt(0)));
        grid = (GridView) view(s, D, "gvServer");
        // Clicks position 0, Server 1, with item id 1; position 1 is disabled.
        assertTrue(grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 1));
        Device.settle();
        assertEquals(101, chosen(s).getServerId());
        // The choice is sent to the platform with its id.
        assertTrue(PlatformServer.start().log().toString().contains("/game/server/login server_id=101"));
    }

    @Test
    public void withoutALogInTheListClosesOnItsMessage() throws Exception {
        ZuoYaoJi game = launch();
        RaltatecAndroidSdk.getInstance(game).silentLogout();
        Activity s = list(game);
        // Without a token the list shows the invalid-token message, and OK closes it.
        assertEquals(s.getString(SdkUtils.msgInvalidToken), status(s));
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        // The token is refused before any request is sent.
        assertTrue(PlatformServer.start().log().isEmpty());
    }

    @Test
    public void aServerChosenAfterTheListClosedIsNotTakenUp() throws Exception {
        ZuoYaoJi game = launch();
        Activity w = open(game, 8);
        click(w, W, "btnLoginPlayNow");
        member(w);
        Activity s = list(game);
        synchronized (PlatformServer.start()) { // the platform answers only after the player left the list
            assertTrue(((ViewGroup) view(s, D, "layoutRecommended")).getChildAt(0).performClick());
            ((DialogFragment) s.getFragmentManager().findFragmentByTag(D)).getDialog().cancel();
            // Runs the cancel's posted work so the activity is finishing before it is destroyed.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(s.isFinishing());
            // The activity is destroyed while the platform's reply is still pending.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(s);
        }
        // Once the monitor is released, the reply arrives after the list is gone.
        Device.settle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        // The late choice is neither returned nor stored as the last server.
        assertNull(RaltatecAndroidSdk.getInstance(game).getLastServerInfo());
    }

    private static Activity list(ZuoYaoJi game) throws Exception {
        RaltatecAndroidSdk.getInstance(game).displayServerList();
        return Device.follow();
    }

    private static String name(Activity s, View server) {
        return ((TextView) server.findViewById(id(s, "txtServer"))).getText().toString();
    }

    private static SGameServer chosen(Activity s) {
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
        return RaltatecAndroidSdk.IntentToServer(shadowOf(s).getResultIntent());
    }
}
