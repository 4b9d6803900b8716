/*
 * Stand-in for Google Play Games services (play-services-games; no registry serves it). Plain and in memory: the
 * player is signed in only when the run plays the user's part, i.e. the sign-in screen (getSignInIntent, started for
 * a result) comes back RESULT_OK and that result is given to onSignInResult. Unlocked achievements, increments and
 * leaderboard scores are kept here; the achievements and leaderboard screens are intents. There are no player stats
 * unless a test sets playerStats.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";

    public static final Set<String> unlocked = new LinkedHashSet<String>();
    public static final Map<String, Integer> steps = new HashMap<String, Integer>();
    public static final Map<String, Long> scores = new HashMap<String, Long>();
    public static PlayerStats playerStats;

    private static boolean sSignedIn;

    public static class PlayerStats {
        public float averageSessionLength, churnProbability, highSpenderProbability, sessionPercentile,
                spendPercentile, spendProbability, totalSpendNext28Days;
        public int daysSinceLastPlayed, numberOfPurchases, numberOfSessions;
    }

    public static Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** The sign-in screen's answer: true (signed in) only for RESULT_OK. */
    public static boolean onSignInResult(int resultCode) {
        sSignedIn = resultCode == Activity.RESULT_OK;
        return sSignedIn;
    }

    public static boolean isSignedIn() {
        return sSignedIn;
    }

    public static void signOut() {
        sSignedIn = false;
    }

    public static Intent getAchievementsIntent() {
        return new Intent(ACTION_VIEW_ACHIEVEMENTS);
    }

    public static Intent getLeaderboardIntent(String leaderboardId) {
        return new Intent(ACTION_VIEW_LEADERBOARD).putExtra("leaderboard_id", leaderboardId);
    }

    public static void unlock(String achievementId) {
        unlocked.add(achievementId);
    }

    /**
     * Uncapped, unlike Play Games, which stops at the achievement's total steps.
     */
    public static void increment(String achievementId, int numSteps) {
        Integer old = steps.get(achievementId);
        steps.put(achievementId, (old == null ? 0 : old) + numSteps);
    }

    /** Keeps the best (highest) score of each leaderboard. */
    public static void submitScore(String leaderboardId, long score) {
        Long old = scores.get(leaderboardId);
        if (old == null || score > old) {
            scores.put(leaderboardId, score);
        }
    }

    public static PlayerStats loadPlayerStats() {
        return playerStats;
    }
}
