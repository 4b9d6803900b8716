/*
 * Drives the SDK's Play Games calls against the Games test class, whose static unlocked, steps,
 * scores and playerStats fields record what reached it. The sign-in screen is an activity started
 * for result: answer finds it, checks its action and request code and delivers the result, so each
 * test controls whether the player is signed in. launch clears that static state after the game
 * has started.
 */
package id.co.raltatec.android.gameservices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.android.gms.games.Games;
import com.moengage.core.MoEHelper;
import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ManifestData;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    @Test
    public void signedInPlayerUnlocksScoresSeesScreensAndStats() throws Exception {
        ZuoYaoJi game = launch();
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        sdk.loginGPGS();
        // Request code 9001 is the sign-in started by loginGPGS; the RESULT_OK answer signs the
        // player in.
        answer(game, Games.ACTION_SIGN_IN, 9001, Activity.RESULT_OK);
        assertTrue(GooglePlayGameServicesExecutor.getInstance(game).isSignedIn());

        sdk.unlockAchievement("ach_first_boss");
        sdk.unlockIncrementalAchievement("ach_collector", 2);
        // Incremental steps add up: 2 + 3 = 5.
        sdk.unlockIncrementalAchievement("ach_collector", 3);
        sdk.setLeaderboard("lb_level", 120);
        // The lower score of 90 does not replace 120.
        sdk.setLeaderboard("lb_level", 90);
        assertEquals(Integer.valueOf(5), Games.steps.get("ach_collector"));
        assertEquals(Long.valueOf(120), Games.scores.get("lb_level"));

        // level achievements up to the reached level, and the first VIP one on a top-up
        sdk.events().onAchieveLevel(20);
        // A top-up of 1 × 15000 IDR unlocks ach_vip_1; the list below also checks the unlock
        // order.
        sdk.events().onTopup(1, 15000, "IDR");
        assertEquals(Arrays.asList("ach_first_boss", "ach_level_10", "ach_level_20", "ach_vip_1"), Arrays.asList(Games.unlocked.toArray()));

        sdk.openGPGSAchievements();
        // Achievements open with request code 9003, leaderboards with an intent naming the
        // leaderboard used above.
        assertEquals(9003, next(game, Games.ACTION_VIEW_ACHIEVEMENTS).requestCode);
        sdk.openGPGSLeaderboards();
        assertEquals("lb_level", next(game, Games.ACTION_VIEW_LEADERBOARD).intent.getStringExtra("leaderboard_id"));

        Games.playerStats = new Games.PlayerStats();
        Games.playerStats.numberOfSessions = 7;
        Games.playerStats.churnProbability = 0.25f;
        AtomicReference<MgPlayerStats> got = new AtomicReference<>();
        // getPlayerStats passes the Games stats to the callback and also logs a player_stats
        // event, the newest one MoEngage holds.
        sdk.getPlayerStats(game, got::set);
        assertEquals(7, got.get().getNumberOfSessions());
        assertEquals(0.25f, got.get().getChurnProbability(), 0f);
        Object[] logged = MoEHelper.getInstance(game).events.get(MoEHelper.getInstance(game).events.size() - 1);
        assertEquals("player_stats", logged[0]);
    }

    @Test
    public void withoutSignInNothingIsKeptAndAchievementsWaitForTheSignIn() throws Exception {
        ZuoYaoJi game = launch();
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        sdk.loginGPGS();
        // A cancelled sign-in leaves the player signed out, so none of the calls below may reach
        // Games.
        answer(game, Games.ACTION_SIGN_IN, 9001, Activity.RESULT_CANCELED);
        assertFalse(GooglePlayGameServicesExecutor.getInstance(game).isSignedIn());
        sdk.unlockAchievement("ach_first_boss");
        sdk.unlockIncrementalAchievement("ach_collector", 2);
        sdk.setLeaderboard("lb_level", 120);
        sdk.events().onAchieveLevel(30);
        assertTrue(Games.unlocked.isEmpty() && Games.steps.isEmpty() && Games.scores.isEmpty());
        // It starts non-null, so assertNull proves the callback ran and got null, rather than
        // never running.
        AtomicReference<MgPlayerStats> got = new AtomicReference<>(new MgPlayerStats(new Games.PlayerStats()));
        sdk.getPlayerStats(game, got::set);
        assertNull(got.get());

        // While signed out, opening leaderboards starts a sign-in instead; next consumes it and it
        // is left unanswered.
        sdk.openGPGSLeaderboards();
        next(game, Games.ACTION_SIGN_IN);
        sdk.openGPGSAchievements();
        // The achievements call started its own sign-in, with code 9002; once it succeeds, the
        // achievements screen opens with 9003.
        answer(game, Games.ACTION_SIGN_IN, 9002, Activity.RESULT_OK);
        assertEquals(9003, next(game, Games.ACTION_VIEW_ACHIEVEMENTS).requestCode);
    }

    // The manifest asks for the Play Games sign-in at start on a device without Play Games: the sign-in screen
    // can't start, and the game still starts with the SDK in place.
    @Test
    public void signInAtStartWithoutPlayGamesKeepsTheSdk() throws Exception {
        // The static field holds the sign-in-at-start flag; it is set directly and put back to
        // null in finally.
        ReflectionHelpers.setStaticField(ManifestData.class, "mLoginGpgsAtBeginning", true);
        // These permissions are granted before launch, so none of them is missing when the game
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, Robolectric throws when a started activity has no matching
        // component, as on a device without Play Games.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            ZuoYaoJi game = launch();
            // The SDK's events are still there, and its context is the launched activity.
            assertNotNull(RaltatecAndroidSdk.getEvents());
            assertSame(game, RaltatecAndroidSdk.getInstance(game).getContext());
        } finally {
            // Both settings are restored even if the launch throws.
            ReflectionHelpers.setStaticField(ManifestData.class, "mLoginGpgsAtBeginning", null);
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    private static ZuoYaoJi launch() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        // Reset after the launch, so nothing the start recorded in Games is counted.
        Games.signOut();
        Games.unlocked.clear();
        Games.steps.clear();
        Games.scores.clear();
        Games.playerStats = null;
        return game;
    }

    private static ShadowActivity.IntentForResult next(Activity a, String action) {
        // Takes, and so consumes, the next activity started for result, and fails if its action
        // isn't the expected one.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        return started;
    }

    /** Plays the user on the Play Games screen the game started. */
    private static void answer(Activity a, String action, int requestCode, int result) throws Exception {
        ShadowActivity.IntentForResult started = next(a, action);
        assertEquals(requestCode, started.requestCode);
        // Returns the result with no data intent, then settles so the game's handling of it
        // finishes.
        shadowOf(a).receiveResult(started.intent, result, null);
        Device.settle();
    }
}
