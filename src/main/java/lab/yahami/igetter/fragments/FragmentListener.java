package lab.yahami.igetter.fragments;

import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;

/**
 * What the three pages ask of the main screen. Action codes: 0 fetch from history, 1 back to the
 * post, 2 open the profile, 3 show an interstitial. Click events: 0 save video, 1 save image,
 * 2 preview video, 3 open video, 4 open image, 5 share video, 6 share image, 7 fetch a URL.
 */
public interface FragmentListener {

    interface ClickCounter {
        void onIncreaseClickCounter(int event, boolean isNeedToCheck);
    }

    interface DownloadFragmentListener extends ClickCounter {
        void onTriggerAddingHistoryToList(String postUrl, IG_4_ShortcodeMedia instaMedia);

        void onTriggerAddingDownloadToList(HistoryData data, String filePath);

        void onDoneFetchingUrl();

        void onWebViewVisibilityChanged(int visibility);

        boolean triggerCheckForPromotionPost();

        void onShowLoading();

        void onHideLoading();

        void onTriggerActionFromDownload(int action, String data);

        HistoryData checkToGetUrlFromHistory(String url);
    }

    interface HistoryFragmentListener {
        void onTriggerActionFromHistory(int action, HistoryData data);
    }

    interface StorageFragmentListener extends ClickCounter {
        void onTriggerActionFromStorage(int action, HistoryData data);

        void onTriggerSyncOldData();
    }
}
