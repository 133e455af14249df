package lab.yahami.igetter.utils;

/**
 * Interstitial rules.
 */
public class AdsUtils {

    /**
     * True while less than blockMinutes have passed since the last ad, shown at lastTimeShowAds
     * seconds. An unset time or block (-1) never locks.
     */
    public static boolean isAdsShowLocked(long lastTimeShowAds, int blockMinutes) {
        if (lastTimeShowAds <= 0 || blockMinutes <= 0) {
            return false;
        }
        return Utils.getCurrentTimeInSeconds() - lastTimeShowAds < blockMinutes * 60L;
    }
}
