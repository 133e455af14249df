/*
 * Declares the operations on history and download records. Each method hands its result or error
 * to a callback object instead of returning it. Callers get an implementation through Injection
 * and depend only on this interface.
 */
package lab.yahami.igetter.database.sqlite;

import java.util.List;

import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;

/**
 * Main entry point for accessing posts data.
 */
public interface DatabaseInteractor {

    void getPost(GetPostCallback callback);

    void addHistoryPost(String htmlPageUrl,
                        IG_4_ShortcodeMedia post,
                        PostCallback callback);

    void deleteHistoryPost(String postId,
                           DeleteCallback callback);

    void addDownloadPost(String foldername,
                         IG_4_ShortcodeMedia post,
                         String savedPath,
                         PostCallback callback);

    /**
     * Unlike the other add methods, this one takes no callback, so the caller gets no result or
     * error back.
     */
    void addSyncToDownloadPost(IG_4_ShortcodeMedia post,
                               String savedPath);

    void deleteDownloadPost(String postId,
                            DeleteCallback callback);

    void clearAllHistory(DeleteCallback callback);

    void getHistoryPostList(LoadPostsCallback callback);

    void getDownloadPostList(LoadPostsCallback callback);

    void getDownloadImageList(LoadPostsCallback callback);

    void getDownloadVideoList(LoadPostsCallback callback);

    /**
     * The callbacks report failures as a String in errno instead of throwing. The delete callback
     * reports the affected id rather than a HistoryData.
     */
    interface GetPostCallback {
        void onGetPost(HistoryData post);

        void onDataNotAvailable(String errno);
    }

    interface LoadPostsCallback {
        void onListLoaded(List<HistoryData> postList);

        void onDataNotAvailable(String errno);
    }

    interface PostCallback {
        void onExecuted(HistoryData post);

        void onError(String errno);
    }

    interface DeleteCallback {
        void onExecuted(String id);

        void onError(String errno);
    }
}
