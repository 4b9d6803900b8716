/*
 * Holds a snapshot of a player's statistics. The package-private constructor copies every value
 * out of a Games.PlayerStats, and the getters return those copies. Within the shown code, only
 * GooglePlayGameServicesExecutor.checkPlayerStats creates one, after it has checked that Play
 * Games returned stats. Every field is a primitive, so a later change to the source object doesn't
 * reach an instance that has already been built.
 */
package id.co.raltatec.android.gameservices;

import com.google.android.gms.games.Games;

/**
 * The signed-in player's Google Play Games statistics.
 */
public class MgPlayerStats {
    /**
     * Holds the value copied from averageSessionLength. The unit is whatever Play Games reports.
     */
    private float mAverageSessionLength;
    private float mChurnProbability;
    private int mDaysSinceLastPlayed;
    private float mHighSpenderProbability;
    private int mNumberOfPurchases;
    private int mNumberOfSessions;
    private float mSessionPercentile;
    private float mSpendPercentile;
    private float mSpendProbability;
    /**
     * Holds the value copied from totalSpendNext28Days.
     */
    private float mTotalSpendNext28Days;

    /**
     * Copies each of the ten values field by field. aStats must not be null, since its first read
     * would throw. checkPlayerStats only passes a non-null object.
     */
    MgPlayerStats(Games.PlayerStats aStats) {
        mAverageSessionLength = aStats.averageSessionLength;
        mChurnProbability = aStats.churnProbability;
        mDaysSinceLastPlayed = aStats.daysSinceLastPlayed;
        mHighSpenderProbability = aStats.highSpenderProbability;
        mNumberOfPurchases = aStats.numberOfPurchases;
        mNumberOfSessions = aStats.numberOfSessions;
        mSessionPercentile = aStats.sessionPercentile;
        mSpendPercentile = aStats.spendPercentile;
        mSpendProbability = aStats.spendProbability;
        mTotalSpendNext28Days = aStats.totalSpendNext28Days;
    }

    public float getAverageSessionLength() {
        return mAverageSessionLength;
    }

    public float getChurnProbability() {
        return mChurnProbability;
    }

    public int getDaysSinceLastPlayed() {
        return mDaysSinceLastPlayed;
    }

    public float getHighSpenderProbability() {
        return mHighSpenderProbability;
    }

    public int getNumberOfPurchases() {
        return mNumberOfPurchases;
    }

    public int getNumberOfSessions() {
        return mNumberOfSessions;
    }

    public float getSessionPercentile() {
        return mSessionPercentile;
    }

    public float getSpendPercentile() {
        return mSpendPercentile;
    }

    public float getSpendProbability() {
        return mSpendProbability;
    }

    public float getTotalSpendNext28Days() {
        return mTotalSpendNext28Days;
    }
}
