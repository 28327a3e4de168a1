/*
 * Converts between three units: millisecond positions, the "m:ss" or "h:mm:ss" labels, and the
 * seek bar's 0–100 scale. Every step uses integer arithmetic, so results truncate rather than
 * round.
 */
package com.evdaria.naveedfiaz.audioplayer;

/**
 * Conversions between milliseconds, the time labels and the progress bar's 0–100 value.
 */
public class Utilities {

    /**
     * 187000 gives "3:07"; hours stand in front only when there are any: 3725000 gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        // Truncates: 187999 ms is still 187 s, "3:07".
        long seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            // For 3725 s: 3725 / 3600 = 1 hour, 3725 / 60 = 62 and 62 % 60 = 2 minutes, 3725 % 60
            // = 5 seconds.
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Position as a percentage of the total; 0 while the total is not known yet.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Also keeps the division below from dividing by zero.
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplies before dividing so small ratios survive: 50000 * 100 / 200000 = 25, where
        // dividing first would give 0.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The bar's 0–100 value back to a position in milliseconds.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Widens to long before multiplying; in int, progress 100 would overflow for any total
        // above 21474836 ms. 25 * 200000 / 100 = 50000.
        return (int) ((long) progress * totalDuration / 100);
    }
}
