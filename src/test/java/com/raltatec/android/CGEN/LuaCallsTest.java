/*
 * Robolectric tests for the CommonSDK_Utils bridge calls other than log-in: role and level
 * reports, purchase, update and tutorial reports, the user center, the back key, exit, the
 * network-failure dialog and the authentication flags. Each test launches the game, calls the
 * static bridge methods as Lua would, lets queued work run with Device.settle, then checks up to
 * three records: the Lua chunks the engine received (Device.lua), the platform server's request
 * log, and the analytics event files in the app's files directory. Counts over these records use
 * LuaLoginTest.count, so the number of repetitions is checked, not just presence.
 */
package com.raltatec.android.CGEN;

import static com.raltatec.android.CGEN.LuaLoginTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.moengage.core.MoEHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import platform.PlatformServer;

/** The game's Lua calls besides log-in: role and level reports, purchase, and the others. */
@RunWith(RobolectricTestRunner.class)
public class LuaCallsTest {
    /**
     * Prefix of the extra keys carried by the top-up and user-center intents and results.
     */
    static final String K = "id.co.raltatec.android.sdk.";
    /**
     * Lua chunk sent when a top-up ends unpaid; the purchase test counts it.
     */
    static final String CANCEL = "uiqueue.setresponsetoui({type=116,cancel = true});";

    /** The events the Mainspring channel wrote to its log files. */
    static String analytics(Activity game) throws Exception {
        // Joins every analytics file in listFiles order; the order does not matter because callers
        // only count substrings in the result.
        StringBuilder all = new StringBuilder();
        for (File f : game.getFilesDir().listFiles()) {
            if (f.getName().startsWith("mg_analytics_")) {
                all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return all.toString();
    }

    static int requests(String part) {
        // Counts how often part appears in the server's whole request log, which includes requests
        // made while the game launched.
        return count(PlatformServer.start().log().toString(), part);
    }

    static ZuoYaoJi loggedIn() throws Exception {
        // Gives a game logged in as a new play-now guest: Login asks for the login screen,
        // settling starts it, and playNow completes it and returns the result to the game.
        ZuoYaoJi game = Device.launch(true);
        CommonSDK_Utils.Login();
        Device.settle();
        LuaLoginTest.playNow(game);
        return game;
    }

    @Test
    public void roleAndLevelsAreReportedOnceALogin() throws Exception {
        ZuoYaoJi game = loggedIn();
        // Token stored by the guest log-in; the server-login request must carry it.
        String token = SharedPreferencesManager.getInstance(game).loadMgToken();
        CommonSDK_Utils.CreateRole("Hero");
        CommonSDK_Utils.UserInformation("r1", "Hero", "1", 101, "0", "male");
        // The first report after a login stores the server and character, sends one server-login
        // request, and writes create_character, an achieve_level for level 1 and game_start.
        Device.settle();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(game);
        assertEquals(101, prefs.loadLastServer().getServerId());
        assertEquals("r1", prefs.loadLastCharId());
        assertEquals("Hero", prefs.loadLastCharName());
        // The whole request line, with product id 1001 and reply error 0, must appear exactly
        // once.
        assertEquals(1, requests("POST /v1/game/server/login server_id=101 char_id=r1 char_name=Hero char_level=1 product_id=1001 token="
                + token + " -> error 0"));
        String a = analytics(game);
        assertEquals(a, 1, count(a, "\"e\":\"create_character\",\"v\":0.0,\"p\":{\"character_name\": \"Hero\",\"type\": \"male\"}"));
        assertEquals(a, 1, count(a, "\"e\":\"achieve_level\",\"v\":1.0"));
        assertEquals(a, 1, count(a, "\"e\":\"game_start\""));

        // only a rise is a level-up; the server and character go once a login
        CommonSDK_Utils.UserInformation("r1", "Hero", "3", 101, "0", "male");
        CommonSDK_Utils.UserInformation("r1", "Hero", "3", 101, "0", "male");
        CommonSDK_Utils.UserInformation("r1", "Hero", "2", 101, "0", "male");
        Device.settle();
        a = analytics(game);
        // Worked sequence: levels 1, 3, 3, 2 give achieve_level only for 1 and 3, two in all; the
        // drop to 2 is not stored either, so the stored level stays 3.
        assertEquals(a, 1, count(a, "\"e\":\"achieve_level\",\"v\":3.0"));
        assertEquals(a, 2, count(a, "\"e\":\"achieve_level\""));
        assertEquals(a, 1, count(a, "\"e\":\"game_start\""));
        assertEquals(1, count(a, "\"e\":\"create_character\""));
        assertEquals(1, requests("/v1/game/server/login"));
        assertEquals(3L, (long) prefs.loadLastLevel());

        // A new Login makes the next report send another server-login request and another
        // game_start, but level 3 equals the stored level and adds no level event.
        CommonSDK_Utils.Login();
        Device.settle();
        CommonSDK_Utils.UserInformation("r1", "Hero", "3", 101, "0", "male");
        Device.settle();
        assertEquals(2, requests("/v1/game/server/login"));
        assertEquals(1, requests("POST /v1/game/server/login server_id=101 char_id=r1 char_name=Hero char_level=3"));
        a = analytics(game);
        assertEquals(a, 2, count(a, "\"e\":\"game_start\""));
        assertEquals(a, 2, count(a, "\"e\":\"achieve_level\""));
    }

    @Test
    public void pay2OpensTheTopUpAndOnlyAnUnpaidTopUpCancelsLuasLoading() throws Exception {
        ZuoYaoJi game = loggedIn();
        CommonSDK_Utils.UserInformation("r1", "Hero", "12", 101, "0", "male");
        // The price 15000.7 reaches the top-up intent as point amount 15000 with the fraction
        // dropped, and the sku also fills the other-parameter extra.
        CommonSDK_Utils.Pay2("o1", 15000.7f, "60 Gold", "60 gold pieces", "60", "gold_60");
        Device.settle();
        assertTrue(CommonSDK_Utils.isIntoPay);
        // Peeking reads the started top-up without taking it from Robolectric's queue.
        ShadowActivity.IntentForResult topup = shadowOf(game).peekNextStartedActivityForResult();
        assertEquals(13, topup.requestCode);
        assertEquals(RaltatecTopupActivity.class.getName(), topup.intent.getComponent().getClassName());
        Bundle x = topup.intent.getExtras();
        assertEquals(12, x.getInt(K + "topup.characterLevel"));
        assertEquals("gold_60", x.getString(K + "topup.sku"));
        assertEquals(15000, x.getInt(K + "topup.pointAmount"));
        assertEquals("gold_60", x.getString(K + "topup.otherParam"));

        // the guest is asked to verify first; closing that cancels the top-up
        Activity verify = Device.follow();
        // The activity started just before the verification screen is the top-up screen that
        // opened it.
        Activity screen = Device.started.get(Device.started.size() - 2);
        for (Fragment f : verify.getFragmentManager().getFragments()) {
            ((DialogFragment) f).getDialog().cancel();
        }
        Device.settle();
        // Returning the cancelled verification makes the top-up screen finish with
        // RESULT_CANCELED; passing that on to the game sends exactly one cancel chunk to Lua.
        Device.returnResult(verify, screen);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        Device.returnResult(screen, game);
        assertEquals(Device.lua(), 1, count(Device.lua(), CANCEL));

        // A paid result for the same request follows; the cancel count staying at 1 shows that
        // only an unpaid top-up cancels Lua's loading.
        shadowOf(game).receiveResult(topup.intent, Activity.RESULT_OK, new Intent().putExtra(K + "topup.sku", "gold_60")
                .putExtra(K + "topup.otherParam", "gold_60").putExtra(K + "topup.pointAmount", 15000)
                .putExtra(K + "topup.inGameValue", 60));
        Device.settle();
        assertEquals(1, count(Device.lua(), CANCEL));

        // onTopUpYN logs the purchase; text that is not a number sends nothing
        MoEHelper moe = MoEHelper.getInstance(game);
        // Counting from the current size isolates the events these two calls add.
        int before = moe.events.size();
        CommonSDK_Utils.onTopUpYN("60", "15000");
        CommonSDK_Utils.onTopUpYN("sixty", "15000");
        assertEquals(before + 1, moe.events.size());
        Object[] purchase = moe.events.get(before);
        assertEquals("purchase", purchase[0]);
        // Worked numbers: 60 items at price 15000 give value 900000 (60 × 15000) in IDR; the call
        // with sixty cannot be parsed and adds no event.
        assertEquals("{\"price\":15000,\"value\":900000,\"currency\":\"IDR\",\"num_items\":60}", purchase[1].toString());
    }

    @Test
    public void updateTutorialUserCenterBackKeyAndExit() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        // Across these four report codes the analytics must end with exactly one start_update with
        // the given versions, one complete_update reusing the versions the start stored, one
        // complete_tutorial, and no other event carrying versions.
        CommonSDK_Utils.SDKdataSumit("1", "1.0.3", "1.0.4");
        CommonSDK_Utils.SDKdataSumit("0", "", "");
        CommonSDK_Utils.SDKdataSumit("86", "", "");
        CommonSDK_Utils.SDKdataSumit("5", "2.0", "2.1");
        String a = analytics(game);
        assertEquals(a, 1, count(a, "\"e\":\"start_update\",\"v\":0.0,\"p\":{\"old_version\": \"1.0.3\",\"new_version\": \"1.0.4\",\"type\": \"ota\"}"));
        // the finish reports the versions the start stored
        assertEquals(a, 1, count(a, "\"e\":\"complete_update\""));
        // (?s) lets the dot cross line breaks in the joined files, and [^}]* keeps the versions
        // inside the complete_update event's own object.
        assertTrue(a, a.matches("(?s).*\"e\":\"complete_update\"[^}]*\"old_version\": \"1.0.3\",\"new_version\": \"1.0.4\".*"));
        assertEquals(a, 1, count(a, "\"e\":\"complete_tutorial\""));
        assertEquals(a, 2, count(a, "\"old_version\""));

        // the user center opens only for a logged-in player
        CommonSDK_Utils.openUserCenter();
        // Before any login the user center call starts nothing.
        assertNull(shadowOf(game).peekNextStartedActivity());
        CommonSDK_Utils.Login();
        Device.settle();
        LuaLoginTest.playNow(game);
        CommonSDK_Utils.openUserCenter();
        Intent center = shadowOf(game).getNextStartedActivity();
        assertEquals(RaltatecUserCenterActivity.class.getName(), center.getComponent().getClassName());
        // The user center intent carries request code 31 as an extra under the SDK prefix.
        assertEquals(31, center.getIntExtra(K + "requestCode", 0));

        // Chunk the game sends to Lua for the back key.
        String back = "local mg=require'SDKfunction';mg:backButtonCallBack();";
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        game.dispatchKeyEvent(down);
        // A repeat of the same press (repeat count 1) must not send the chunk again, so only the
        // first down event counts.
        game.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime(), 1));
        assertEquals(Device.lua(), 1, count(Device.lua(), back));

        CommonSDK_Utils.exitGame();
        assertTrue(game.isFinishing());
    }

    @Test
    public void internetFailureDialogRetriesOrQuits() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        // Init requests from launch are counted first so the retry shows up as exactly one more.
        int inits = requests("POST /v1/game/init ");
        CommonSDK_Utils.InterNetFaile();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("网络连接失败,是否重新连接？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // Retrying sends one more init request and leaves the SDK initialised while the game keeps
        // running.
        assertEquals(inits + 1, requests("POST /v1/game/init "));
        assertTrue(CommonSDK_Utils.getIsinit());
        assertFalse(game.isFinishing());

        CommonSDK_Utils.InterNetFaile();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void authenticationHandshakeFlags() throws Exception {
        Device.launch(true);
        // The handshake flags are static fields, so they are put in the not-yet-authenticated
        // state first and the result does not depend on earlier calls.
        CommonSDK_Utils.issuccess = 0;
        CommonSDK_Utils.isclickauthen = false;
        assertEquals(0, CommonSDK_Utils.isAuthenSuccess());
        // The handshake parses the server id text into serverID, 101 here, and turns the success
        // check to 1.
        CommonSDK_Utils.authenticateLogin("101");
        assertEquals(101, CommonSDK_Utils.serverID);
        assertEquals(1, CommonSDK_Utils.isAuthenSuccess());
        // a later handshake still reads success
        CommonSDK_Utils.authenticateLogin("102");
        assertEquals(1, CommonSDK_Utils.isAuthenSuccess());
    }
}
