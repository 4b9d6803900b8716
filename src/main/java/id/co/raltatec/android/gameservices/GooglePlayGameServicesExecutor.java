package id.co.raltatec.android.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.Games;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

/**
 * Google Play Games wrapper, one per process. Every getInstance call rebinds it to the given context, which must be
 * an Activity for the sign-in, achievements and leaderboard screens; their results must be passed to
 * onActivityResult.
 */
public class GooglePlayGameServicesExecutor {
    private static final String KTag = "GooglePlayGameServicesExecutor";

    /**
     * Sign-in request codes. A sign-in started by displayAchievements uses 9002, so the listener can open the
     * achievements once signed in.
     */
    private static final int KRequestSignIn = 9001;
    private static final int KRequestSignInForAchievements = 9002;
    private static final int KRequestAchievements = 9003;
    private static final int KRequestLeaderboard = 9004;

    private static GooglePlayGameServicesExecutor sInstance = null;

    private Context mContext;
    private MGooglePlayGameServicesExecutorListener mListener;

    public interface CheckGPGSPlayerStatsCallback {
        void onResult(MgPlayerStats aStats);
    }

    private GooglePlayGameServicesExecutor() {
    }

    /**
     * Keeps the listener set by an earlier call.
     */
    public static GooglePlayGameServicesExecutor getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new GooglePlayGameServicesExecutor();
        }
        // A null context keeps the one bound by the previous call.
        if (aContext != null) {
            sInstance.mContext = aContext;
        }
        return sInstance;
    }

    public static GooglePlayGameServicesExecutor getInstance(Context aContext, MGooglePlayGameServicesExecutorListener aListener) {
        GooglePlayGameServicesExecutor executor = getInstance(aContext);
        // This replaces any earlier listener, and null removes it.
        executor.mListener = aListener;
        return executor;
    }

    public boolean isSignedIn() {
        return Games.isSignedIn();
    }

    public void signIn() {
        startForResult(Games.getSignInIntent(), KRequestSignIn);
    }

    public void signOut() {
        // The listener always gets KErrNone here; no result of the sign-out is checked.
        Games.signOut();
        if (mListener != null) {
            mListener.onSignedOut(TError.KErrNone);
        }
    }

    /**
     * Signs in first when needed; the achievements are then opened by the listener on onSignedIn with 9002.
     */
    public void displayAchievements() {
        if (isSignedIn()) {
            startForResult(Games.getAchievementsIntent(), KRequestAchievements);
        } else {
            startForResult(Games.getSignInIntent(), KRequestSignInForAchievements);
        }
    }

    public void displayLeaderboards(String aLeaderboardId) {
        if (isSignedIn()) {
            startForResult(Games.getLeaderboardIntent(aLeaderboardId), KRequestLeaderboard);
        } else {
            // The sign-in here uses 9001, so the leaderboard is not reopened after signing in.
            signIn();
        }
    }

    public void unlockAchievement(String aAchievementId) {
        if (isSignedIn()) {
            // Without a sign-in the unlock is dropped, not queued for later.
            Games.unlock(aAchievementId);
        } else {
            NLog.d(KTag, "Not signed in, achievement not unlocked: " + aAchievementId);
        }
    }

    public void unlockIncrementalAchievement(String aAchievementId, int aSteps) {
        if (isSignedIn()) {
            Games.increment(aAchievementId, aSteps);
        } else {
            NLog.d(KTag, "Not signed in, achievement not incremented: " + aAchievementId);
        }
    }

    public void setLeaderboard(String aLeaderboardId, int aScore) {
        if (isSignedIn()) {
            Games.submitScore(aLeaderboardId, aScore);
        } else {
            NLog.d(KTag, "Not signed in, score not submitted: " + aLeaderboardId);
        }
    }

    /**
     * Gives null when not signed in or when Play Games has no stats for the player.
     */
    public void checkPlayerStats(CheckGPGSPlayerStatsCallback aCallback) {
        Games.PlayerStats stats = isSignedIn() ? Games.loadPlayerStats() : null;
        // The callback runs before this method returns, on the calling thread.
        aCallback.onResult(stats == null ? null : new MgPlayerStats(stats));
    }

    /**
     * Only the sign-in results are handled; the other request codes are ignored.
     */
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        // Results of the achievements and leaderboard screens end here, with no listener call.
        if (aRequestCode != KRequestSignIn && aRequestCode != KRequestSignInForAchievements) {
            return;
        }

        NLog.d(KTag, "Sign-in result: " + aResultCode);
        boolean signedIn = Games.onSignInResult(aResultCode);
        if (mListener != null) {
            if (signedIn) {
                // The request code is passed on so that the listener can open the achievements
                // after 9002.
                mListener.onSignedIn(TError.KErrNone, aRequestCode, "");
            } else {
                // Only RESULT_CANCELED counts as a cancel; any other failed result is KErrGeneral.
                mListener.onSignedIn(aResultCode == Activity.RESULT_CANCELED ? TError.KErrCancel : TError.KErrGeneral,
                        aRequestCode, "Google Play Games sign-in failed");
            }
        }
    }

    private void startForResult(Intent aIntent, int aRequestCode) {
        // Without an Activity nothing is started and the listener is not told; only an error is
        // logged.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(aIntent, aRequestCode);
        } else {
            NLog.e(KTag, "No activity to start " + aIntent.getAction());
        }
    }
}
