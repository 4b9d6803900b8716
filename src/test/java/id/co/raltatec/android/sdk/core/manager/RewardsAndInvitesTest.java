/*
 * Tests reward claims and app invites through the SDK against the platform server. Reward state
 * lives in SharedPreferencesManager as a comma-separated list of reward types still claimable,
 * plus, for each type, the characters that received it. A successful notify or a confirmed check
 * removes the type from the list and records the character id in parentheses. Invite tests start a
 * second game from an invite link with startFromLink; the link stores the promotion code, and
 * checkAppInvites sends it and clears it. mResults keeps listener outcomes as strings so whole
 * sequences can be compared.
 */
package id.co.raltatec.android.sdk.core.manager;

import static com.raltatec.android.CGEN.Device.fragment;
import static com.raltatec.android.CGEN.Device.click;
import static com.raltatec.android.CGEN.Device.status;
import static com.raltatec.android.CGEN.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.R;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.NotifyRewardListener;
import id.co.raltatec.android.sdk.core.model.SReward;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RewardsAndInvitesTest {
    /**
     * One entry per reward listener call: "error rewardId message", or "error null" when no reward
     * is passed.
     */
    private final List<String> mResults = new ArrayList<>();
    private final NotifyRewardListener mRewardListener = new NotifyRewardListener() {
        @Override
        public void onFinished(TError aError, SReward aReward) {
            mResults.add(aError + (aReward == null ? " null" : " " + aReward.getRewardId() + " " + aReward.getRewardMessage()));
        }
    };

    @Test
    public void notifiedRewardShowsItsMessageOnce() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4reward1");
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        sdk.setServerInfo(102, "7", "Hero", 12, 0);
        Device.settle();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(game);
        // After the server is selected, both types are claimable: "daily,invite".
        assertEquals("daily,invite", prefs.loadRewardTypes());

        sdk.notifyReward(game, "7", "daily");
        Device.settle();
        assertTrue(last(), last().matches("POST /v1/game/reward token=\\w+ server_id=102 char_id=7 .*type=daily -> error 0"));
        assertEquals("You received 100 Gold (daily reward)", status(game));
        // The claimed daily type leaves the list and character 7 is recorded as "(7)" under daily.
        assertEquals("invite", prefs.loadRewardTypes());
        assertEquals("(7)", prefs.loadReceivedRewardMembers("daily"));
        // Dismissing the status dialog lets the later assertNull judge only what the next call
        // shows.
        click(fragment(game, "StatusDialogFragment"), R.id.btnOk);

        // a reward the platform refuses shows nothing and stays claimable
        sdk.notifyReward(game, "7", "invite");
        Device.settle();
        // On error -11 the SDK shows no dialog and keeps invite in the claimable list.
        assertTrue(last().endsWith("type=invite -> error -11"));
        assertNull(fragment(game, "StatusDialogFragment"));
        assertEquals("invite", prefs.loadRewardTypes());

        // the type is gone locally: nothing is asked again
        int requests = PlatformServer.start().log().size();
        // Both calls send nothing because daily is no longer listed; only checkReward reports
        // back, with KErrNotFound, so mResults holds exactly one entry.
        sdk.notifyReward(game, "7", "daily");
        sdk.checkReward(game, "7", "daily", mRewardListener);
        Device.settle();
        assertEquals(requests, PlatformServer.start().log().size());
        assertEquals(List.of("KErrNotFound null"), mResults);
    }

    @Test
    public void checkedRewardIsConfirmed() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4reward2");
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        sdk.setServerInfo(101, "8", "Mage", 3, 0);
        sdk.checkReward(game, "8", "daily", mRewardListener);
        Device.settle();
        assertTrue(mResults.get(0), mResults.get(0).matches("KErrNone [0-9]+ 100 Gold"));
        // The reward id is the second space-separated field of "KErrNone id message".
        String id = mResults.get(0).split(" ")[1];

        // Confirming with that id posts the success request and removes daily, recording character
        // 8.
        sdk.notifyRewardSuccess(game, "8", "daily", id);
        Device.settle();
        assertTrue(last(), last().matches("POST /v1/game/checkReward/success .*type=daily reward_id=" + id + " -> error 0"));
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(game);
        assertEquals("invite", prefs.loadRewardTypes());
        assertEquals("(8)", prefs.loadReceivedRewardMembers("daily"));

        // no friend used this member's code yet: the platform has no invite reward
        sdk.checkReward(game, "8", "invite", mRewardListener);
        Device.settle();
        assertTrue(last().contains("/game/checkReward ") && last().endsWith("type=invite -> error 0"));
        // The server answers error 0 but offers no invite reward, which the listener sees as
        // KErrGeneral with no reward and no status dialog.
        assertEquals("KErrGeneral null", mResults.get(1));
        assertNull(fragment(game, "StatusDialogFragment"));
    }

    @Test
    public void invitedPlayerFromALinkRegistersTheInvite() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4inviter");
        RaltatecAndroidSdk.getInstance(game).setServerInfo(102, "7", "Hero", 12, 0);
        Device.settle(); // the server log-in is answered before the next request
        RaltatecAndroidSdk.getInstance(game).openAppInvites(game, "7", new AppInviteListener() {
            @Override
            public void onFinished(TError aError, String aReferCode) {
                mResults.add(aError + " " + aReferCode);
            }
        });
        Device.settle();
        // The member's invite code is "INV" followed by the stored last user id; the friend's link
        // carries this exact code.
        String code = "INV" + SharedPreferencesManager.getInstance(game).loadLastUserId();
        assertTrue(last(), last().matches("POST /v1/member/invite/init token=\\w+ server_id=102 char_id=7 product_id=1001 -> error 0"));
        // no Facebook app or web dialog on this device: nothing shows and the invite is not marked done
        assertTrue(Device.dialogs(game).isEmpty());
        assertTrue(mResults.isEmpty());
        assertFalse(SharedPreferencesManager.getInstance(game).hasDoneInvites());

        // a friend's game starts from the invite link
        ZuoYaoJi friend = startFromLink(code);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(friend);
        // Starting from the link stores the code before any server is chosen.
        assertEquals(code, prefs.loadAppInvitePromotionCode());

        Device.register(friend, "t4invitee");
        RaltatecAndroidSdk.getInstance(friend).setServerInfo(101, "9", "Rogue", 1, 0);
        Device.settle(); // the server log-in is answered before the next request
        RaltatecAndroidSdk.getInstance(friend).checkAppInvites(friend, "9");
        Device.settle();
        // The execute request sends the stored code as inviter_id.
        assertTrue(last(), last().matches("POST /v1/member/invite/execute token=\\w+ server_id=101 char_id=9 inviter_id="
                + code + " .*product_id=1001 -> error 0"));
        // After execute the code is cleared and invites are marked done, so the repeated check
        // below sends no request.
        assertEquals("", prefs.loadAppInvitePromotionCode());
        assertTrue(prefs.hasDoneInvites());
        int requests = PlatformServer.start().log().size();
        RaltatecAndroidSdk.getInstance(friend).checkAppInvites(friend, "9");
        Device.settle();
        assertEquals(requests, PlatformServer.start().log().size());
    }

    @Test
    public void promotionCodeRefusedForGoodIsDropped() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4selfinviter");
        String own = "INV" + SharedPreferencesManager.getInstance(game).loadLastUserId();
        // The member starts from a link carrying its own code.
        game = startFromLink(own);
        RaltatecAndroidSdk.getInstance(game).setServerInfo(102, "7", "Hero", 12, 0);
        Device.settle(); // the server log-in is answered before the next request
        RaltatecAndroidSdk.getInstance(game).checkAppInvites(game, "7");
        Device.settle();
        // The server answers error -21, yet the code is still cleared and invites are marked done,
        // so it is not sent again.
        assertTrue(last(), last().matches("POST /v1/member/invite/execute .*inviter_id=" + own + " .*-> error -21"));
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(game);
        assertEquals("", prefs.loadAppInvitePromotionCode());
        assertTrue(prefs.hasDoneInvites());
    }

    /** The game started again (a new process) from an invite link carrying the promotion code. */
    private static ZuoYaoJi startFromLink(String aCode) throws Exception {
        Device.prepare();
        Bundle applink = new Bundle();
        applink.putString("target_url", "https://northwind-id.example/invite/" + aCode + "?referral=" + aCode);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.raltatec.android.CGEN").putExtra("al_applink_data", applink);
        ZuoYaoJi game = Robolectric.buildActivity(ZuoYaoJi.class, intent).setup().get();
        Device.started.add(game);
        Device.settle();
        return game;
    }
}
