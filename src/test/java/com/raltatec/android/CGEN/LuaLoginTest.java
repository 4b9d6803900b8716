package com.raltatec.android.CGEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Build;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LuaLoginTest {
    /**
     * The chunk Logout sends; it must be the last thing Lua receives.
     */
    static final String LOGOUT = "local uc=require'SDKfunction';uc:Logout();";

    /** Follows the login screen the game opened and logs in as a new play-now guest; returns the stored token. */
    static String playNow(ZuoYaoJi game) throws Exception {
        // Takes over the login screen the game started, so its result can be handed back by hand.
        Activity welcome = Device.follow();
        click(welcome, "btnLoginPlayNow");
        // The welcome screen must finish with RESULT_OK before its result reaches the game.
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        Device.returnResult(welcome, game);
        return SharedPreferencesManager.getInstance(game).loadMgToken();
    }

    /** Clicks the view of that id name in the dialog fragments on the activity's screen. */
    static void click(Activity activity, String idName) throws Exception {
        // An unknown name gives id 0, which no view matches, so the error below lists the dialogs
        // that were shown. Fragments without a view are skipped.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            View v = f.getView() == null ? null : f.getView().findViewById(id);
            if (v != null) {
                v.performClick();
                Device.settle();
                return;
            }
        }
        throw new AssertionError(idName + " not shown on " + Device.dialogs(activity));
    }

    /** The screen the game started for result 1 (the login screen), or null. */
    static ShadowActivity.IntentForResult loginScreen(Activity game) {
        // Peeking leaves the started intent queued for a later Device.follow().
        ShadowActivity.IntentForResult next = shadowOf(game).peekNextStartedActivityForResult();
        if (next != null) {
            assertEquals(RaltatecWelcomeActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(1, next.requestCode);
        }
        return next;
    }

    /**
     * Counts non-overlapping literal matches. A limit of -1 keeps trailing empty pieces so a match
     * at the end counts. count("abab", "ab") = 2, and count("aaa", "aa") = 1.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static String loginCB(Activity game) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(game);
        // The user id uses %d, so it must be an integral number. The last field is always the
        // channel name.
        return String.format("uc:LoginCB(\"%s\",\"%s\",\"%d\",\"%s\",\"raltatec\");", prefs.loadLastUsername(),
                prefs.loadMgToken(), prefs.loadLastUserId(), Build.VERSION.RELEASE);
    }

    @Test
    public void loginThroughTheLoginScreenThenWithTheStoredToken() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        CommonSDK_Utils.Login();
        Device.settle();
        // no stored token: the login screen opens
        assertTrue(loginScreen(game) != null);
        String token = playNow(game);
        assertFalse(token.isEmpty());
        // issue 10 #2: the result carries the member's real token to Lua
        String cb = loginCB(game);
        assertEquals(Device.lua(), 1, count(Device.lua(), cb));

        // With a stored token, Login checks it with the server and calls LoginCB again without any
        // screen.
        CommonSDK_Utils.Login();
        Device.settle();
        assertNull(shadowOf(game).peekNextStartedActivity());
        assertTrue(PlatformServer.start().log().toString().contains("POST /v1/member token=" + token + " "));
        assertEquals(Device.lua(), 2, count(Device.lua(), cb));
        assertTrue(CommonSDK_Utils.isLogin);
    }

    @Test
    public void channelButtonChangeUserRefusedTokenAndLogout() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        // Forces the logged-out state whatever earlier calls left in the static.
        CommonSDK_Utils.isLogin = false;
        // before any login the channel button logs in; logged in, it does nothing; after a logout it logs in again
        CommonSDK_Utils.BtnChannelLogin();
        // Before any login the channel button opens the login screen. Once logged in it adds no
        // LoginCB, and after Logout it logs in again.
        Device.settle();
        playNow(game);
        String cb = loginCB(game);
        CommonSDK_Utils.BtnChannelLogin();
        Device.settle();
        assertEquals(Device.lua(), 1, count(Device.lua(), cb));
        CommonSDK_Utils.Logout();
        CommonSDK_Utils.BtnChannelLogin();
        Device.settle();
        assertEquals(Device.lua(), 2, count(Device.lua(), cb));

        // ChangeUser opens the login screen; the player closes it: nothing reaches Lua
        CommonSDK_Utils.ChangeUser();
        // ChangeUser raises ischangeUser and opens the login screen even though a player is logged
        // in.
        Device.settle();
        assertTrue(CommonSDK_Utils.ischangeUser);
        assertTrue(loginScreen(game) != null);
        Activity welcome = Device.follow();
        for (Fragment f : welcome.getFragmentManager().getFragments()) {
            ((DialogFragment) f).getDialog().cancel();
        }
        Device.settle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(welcome).getResultCode());
        Device.returnResult(welcome, game);
        // A cancelled login screen adds no LoginCB, so the count stays at the two from before.
        assertEquals(2, count(Device.lua(), "uc:LoginCB("));

        // the server no longer knows the stored token: the login screen opens instead of LoginCB
        PlatformServer.start().reset();
        CommonSDK_Utils.Login();
        Device.settle();
        assertTrue(PlatformServer.start().log().toString(), PlatformServer.start().log().get(0).startsWith("POST /v1/member token="));
        assertTrue(loginScreen(game) != null);
        assertEquals(2, count(Device.lua(), "uc:LoginCB("));

        // The flags are raised first so that Logout's clearing of all three can be seen.
        CommonSDK_Utils.submited = true;
        CommonSDK_Utils.isIntoPay = true;
        CommonSDK_Utils.Logout();
        assertTrue(Device.lua().trim().endsWith(LOGOUT));
        assertFalse(CommonSDK_Utils.isLogin || CommonSDK_Utils.submited || CommonSDK_Utils.isIntoPay);
    }
}
