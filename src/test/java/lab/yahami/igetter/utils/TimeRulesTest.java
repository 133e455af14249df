/*
 * Checks two time rules based on Utils.getCurrentTimeInSeconds: whether showing ads is still
 * blocked after the last ad, and the bound for the one-hour cache.
 */
package lab.yahami.igetter.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeRulesTest {

    @Test
    public void adsAreLockedOnlyWithinTheBlockMinutesAfterTheLastAd() {
        long now = Utils.getCurrentTimeInSeconds();
        // The last ad was 60 s ago with a 5-minute block, so ads are locked. At 360 s they are
        // not. A last time of -1, or a block of -1, leaves ads unlocked.
        assertTrue(AdsUtils.isAdsShowLocked(now - 60, 5));
        assertFalse(AdsUtils.isAdsShowLocked(now - 6 * 60, 5));
        assertFalse(AdsUtils.isAdsShowLocked(-1, 5));
        assertFalse(AdsUtils.isAdsShowLocked(now - 60, -1));
    }

    /**
     * The main screen reuses a history post when its saved date is after this value.
     */
    @Test
    public void oneHourCacheTimeLiesOneHourBeforeNow() {
        long now = Utils.getCurrentTimeInSeconds();
        long cache = Utils.get1HourCacheTimeInSeconds();
        // A post saved 60 s ago is newer than the bound, while one saved two hours ago is older.
        assertTrue(now - 60 > cache);
        assertFalse(now - 2 * 3600 > cache);
    }
}
