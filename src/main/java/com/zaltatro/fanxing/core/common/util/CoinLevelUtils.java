package com.zaltatro.fanxing.core.common.util;

import android.content.Context;

/**
 * Levels from star coins: the rich level from the coins a user has spent, the star level from the
 * coins a star has received, both 0..MAX on the same table. Level icons are the drawables
 * fanxing_rich_&lt;n&gt; and fanxing_star_&lt;n&gt;.
 */
public final class CoinLevelUtils {

    /** Coins needed for each level. */
    private static final long[] LEVELS = { 0, 1000, 5000, 15000, 30000, 50000, 100000, 200000,
            400000, 700000, 1000000 };

    private static final int MAX = LEVELS.length - 1;

    private static int level(long coins) {
        int level = 0;
        while (level < MAX && coins >= LEVELS[level + 1]) {
            level++;
        }
        return level;
    }

    private static int progress(long coins) {
        int level = level(coins);
        if (level == MAX) {
            return 100;
        }
        return (int) ((Math.max(coins, 0) - LEVELS[level]) * 100 / (LEVELS[level + 1] - LEVELS[level]));
    }

    public static int getRichLevel(long coinSpend) {
        return level(coinSpend);
    }

    public static int getStarLevel(long coinTotal) {
        return level(coinTotal);
    }

    public static int getNextRichLevel(long coinSpend) {
        return Math.min(level(coinSpend) + 1, MAX);
    }

    public static int getNextStarLevel(long coinTotal) {
        return Math.min(level(coinTotal) + 1, MAX);
    }

    /** 0..100 of the way to the next rich level. */
    public static int getRichLevelProgress(long coinSpend) {
        return progress(coinSpend);
    }

    public static int getStarLevelProgress(long coinTotal) {
        return progress(coinTotal);
    }

    public static int getRichLevelIcon(Context context, int level) {
        return icon(context, "fanxing_rich_", level);
    }

    public static int getStarLevelIcon(Context context, int level) {
        return icon(context, "fanxing_star_", level);
    }

    private static int icon(Context context, String prefix, int level) {
        int n = Math.max(0, Math.min(level, MAX));
        return context.getResources().getIdentifier(prefix + n, "drawable", context.getPackageName());
    }
}
