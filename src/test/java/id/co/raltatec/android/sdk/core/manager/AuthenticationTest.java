/*
 * Exercises token authentication and the ways a session ends through the SDK's public calls,
 * against the local platform server whose request log shows what was sent. start() launches a
 * fresh game before each test, and network() restores picture-host reachability afterwards so a
 * test that cuts it cannot affect the next one. The helpers authenticate() and valid() turn the
 * asynchronous callbacks into plain values: they collect into a list or array and settle the
 * device before reading. Login and dialog helpers come from the login screen test's static
 * members.
 */
package id.co.raltatec.android.sdk.core.manager;

import static id.co.raltatec.android.sdk.ui.activity.LoginScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SMember;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/** Token authentication, and the session's end: logout, silent logout and switching accounts. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    /**
     * Replaced before every test by start(), so no state carries between tests through this field.
     */
    private ZuoYaoJi game;

    @Before
    public void start() throws Exception {
        game = launch();
    }

    @After
    public void network() {
        pictureHostReachable(true);
    }

    @Test
    public void authenticatesTheStoredToken() throws Exception {
        pictureHostReachable(false); // the profile picture can't be fetched: that is no failure
        SMember m = googleLogIn(game, "gp-token-2");
        // Each authenticate() call yields one "error username" entry; success reads "KErrNone"
        // with the logged-in member's name.
        assertEquals(Arrays.asList("KErrNone " + m.getUsername()), authenticate());
        List<String> log = PlatformServer.start().log();
        // The last logged request must be the token post; passing log.toString() as the message
        // shows the whole log if this fails.
        assertTrue(log.toString(), log.get(log.size() - 1).startsWith("POST /v1/member token=" + m.getToken()));
        assertTrue(valid());

        pictureHostReachable(true); // now it can: the member's picture is saved
        assertEquals(Arrays.asList("KErrNone " + m.getUsername()), authenticate());
        // The picture is saved in the game's files directory under this exact name once the host
        // can be reached.
        assertTrue(new File(game.getFilesDir(), "picture?type=large").exists());
    }

    @Test
    public void theTokenMethodHidesItsConnectingDialog() throws Exception {
        SMember m = googleLogIn(game, "gp-token-5");
        List<String> told = new ArrayList<>();
        // Calls the manager directly instead of through the SDK; the lambda calls getUsername
        // without a null check, so it only works when a member is passed.
        new AuthenticationManager(game, (e, d, member) -> told.add(e + " " + member.getUsername())).authenticateMgTokenL();
        Device.settle();
        assertEquals(Arrays.asList("KErrNone " + m.getUsername()), told);
        // No dialog may remain after settling, so the connecting dialog shown during the token
        // request must have been dismissed.
        assertTrue(Device.dialogs(game).toString(), Device.dialogs(game).isEmpty());
    }

    @Test
    public void refusesWithoutAKnownTokenAndForALineAccount() throws Exception {
        // Silent logout plus an empty play-now token leave nothing to send, so the refusal comes
        // without any request and the log stays empty.
        sdk().silentLogout();
        SharedPreferencesManager.getInstance(game).savePlayNowToken("");
        assertEquals(Arrays.asList("KErrAccessDenied null"), authenticate());
        assertTrue(PlatformServer.start().log().isEmpty());
        assertFalse(valid());

        googleLogIn(game, "gp-token-3");
        // After the reset the server no longer knows the token; it answers error -21, which the
        // SDK reports as KErrAccessDenied with no member.
        PlatformServer.start().reset(); // the server forgot the token
        assertEquals(Arrays.asList("KErrAccessDenied null"), authenticate());
        assertTrue(PlatformServer.start().log().get(0).endsWith("-> error -21"));

        lineLogIn(game, "ln-token-3");
        PlatformServer.start().reset();
        // For a LINE login the SDK answers KErrGeneral without sending anything, yet
        // isAuthenticationValid still reports true.
        assertEquals(Arrays.asList("KErrGeneral null"), authenticate()); // LINE sessions are not authenticated by token
        assertTrue(PlatformServer.start().log().isEmpty());
        assertTrue(valid()); // the LINE session is
    }

    @Test
    public void logoutAsksFirstSilentLogoutDoesNotAndSwitchingAccountsLogsInAgain() throws Exception {
        googleLogIn(game, "gp-token-4");
        List<Boolean> out = new ArrayList<>();
        // logout reports each answer to the list: cancel adds false and OK adds true, which gives
        // [false, true] across the two calls.
        sdk().logout(out::add);
        Device.settle();
        assertEquals(game.getString(SdkUtils.msgLogoutConfirm), text(game, "ConfirmDialogFragment", "txtLabel"));
        click(game, "ConfirmDialogFragment", "btnCancel");
        assertTrue(valid());
        sdk().logout(out::add);
        Device.settle();
        click(game, "ConfirmDialogFragment", "btnOk");
        assertEquals(Arrays.asList(false, true), out);
        assertFalse(valid());

        googleLogIn(game, "gp-token-4");
        // silentLogout ends the session at once, and no confirmation dialog is left behind.
        sdk().silentLogout();
        assertFalse(valid());
        assertTrue(Device.dialogs(game).isEmpty());

        googleLogIn(game, "gp-token-4");
        sdk().switchAccount();
        Device.settle();
        assertEquals(game.getString(SdkUtils.mgReloginConfirm), text(game, "ConfirmDialogFragment", "txtLabel"));
        click(game, "ConfirmDialogFragment", "btnCancel");
        // Cancelling the switch starts no activity and keeps the session valid.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(valid());
        sdk().switchAccount();
        Device.settle();
        click(game, "ConfirmDialogFragment", "btnOk");
        assertFalse(valid());
        // Accepting the switch logs out and starts the login activity; its intent must carry
        // request code 4.
        Activity w = Device.follow();
        assertEquals(4, w.getIntent().getIntExtra("id.co.raltatec.android.sdk.requestCode", 0));
        assertTrue(Device.dialogs(w).contains(W));
    }

    /** What the game's authenticate() call is told ("error username"). */
    private List<String> authenticate() throws Exception {
        List<String> told = new ArrayList<>();
        sdk().authenticate((e, d, m) -> told.add(e + " " + (m == null ? null : m.getUsername())));
        Device.settle();
        return told;
    }

    /** The SDK as the game gets it for each call (the login screen takes it over while it shows). */
    private RaltatecAndroidSdk sdk() {
        return RaltatecAndroidSdk.getInstance(game);
    }

    /**
     * The one-element array lets the lambda store the answer; if the callback has not run by the
     * time isAuthenticationValid returns, this reads false.
     */
    private boolean valid() {
        boolean[] valid = new boolean[1];
        sdk().isAuthenticationValid(v -> valid[0] = v);
        return valid[0];
    }
}
