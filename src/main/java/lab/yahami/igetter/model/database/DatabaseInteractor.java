/*
 * Declares the operations on saved history and downloaded posts. Each result comes back through a
 * callback with a success method and a failure method that takes a message.
 */
package lab.yahami.igetter.model.database;

import java.util.List;

import lab.yahami.igetter.model.history.HistoryData;
import lab.yahami.igetter.model.instamodel.InstaMedia;

public interface DatabaseInteractor {

    /**
     * On success, delete results carry an identifier string instead of the removed data.
     */
    interface DeleteCallback {
        void onExecuted(String id);
        void onError(String msg);
    }

    interface PostCallback {
        void onExecuted(HistoryData historyData);
        void onError(String msg);
    }

    interface GetPostCallback {
        void onGetPost(HistoryData historyData);
        void onDataNotAvailable(String msg);
    }

    interface LoadPostsCallback {
        void onListLoaded(List<HistoryData> mediaList);
        void onDataNotAvailable(String msg);
    }

    void getHistoryPostList(LoadPostsCallback callback);

    void getPost(GetPostCallback callback);

    void getDownloadVideoList(LoadPostsCallback callback);

    void getDownloadImageList(LoadPostsCallback callback);

    void getDownloadPostList(LoadPostsCallback callback);

    void clearAllHistory(DeleteCallback callback);

    void deleteHistoryPost(String postId, DeleteCallback callback);

    /**
     * Add methods hand back the stored item as HistoryData through PostCallback.
     */
    void addHistoryPost(String postUrl, InstaMedia media, PostCallback callback);

    void deleteDownloadPost(String savedPath, DeleteCallback callback);

    void addDownloadPost(String postUrl, InstaMedia media, String savedPath, PostCallback callback);

    /**
     * Has no callback, so the caller gets no outcome.
     */
    void addSyncToDownloadPost(InstaMedia media, String savedPath);

}
