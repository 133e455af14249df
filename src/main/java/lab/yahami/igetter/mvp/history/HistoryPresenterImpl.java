/*
 * Forwards each history call to the DatabaseInteractor that Injection provides for the context,
 * and maps its callbacks to the view. Each answer checks the view first, so results after
 * onDestroy are dropped. The presenter keeps no list of its own; positions and ids are only passed
 * through.
 */
package lab.yahami.igetter.mvp.history;

import android.content.Context;

import java.util.List;

import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.sqlite.DatabaseInteractor;
import lab.yahami.igetter.database.sqlite.Injection;

/**
 * Reads and writes the history table. The database answers on the calling thread, so the view is
 * called back on the main thread it was called from.
 */
public class HistoryPresenterImpl implements HistoryContract.Presenter {

    private HistoryContract.View iView;

    public HistoryPresenterImpl(HistoryContract.View view) {
        iView = view;
    }

    @Override
    public void loadHistoryList(Context context) {
        Injection.provideDatabaseInteractor(context).getHistoryPostList(new DatabaseInteractor.LoadPostsCallback() {
            @Override
            public void onListLoaded(List<HistoryData> postList) {
                if (iView == null) return;
                // An empty list is not an error: it goes to onNodataLoaded, so onLoadListSuccess
                // only gets a non-empty list.
                if (postList.isEmpty()) {
                    iView.onNodataLoaded();
                } else {
                    iView.onLoadListSuccess(postList);
                }
            }

            @Override
            public void onDataNotAvailable(String errno) {
                if (iView != null) iView.onLoadListError(errno);
            }
        });
    }

    @Override
    public void addNewPost(Context context, HistoryData post) {
        // Only the URL and the media are stored. The view is given the HistoryData the database
        // hands back, not the one passed in.
        Injection.provideDatabaseInteractor(context).addHistoryPost(post.getPostUrl(), post.getInstaMedia(),
                new DatabaseInteractor.PostCallback() {
                    @Override
                    public void onExecuted(HistoryData added) {
                        if (iView != null) iView.onAddPostSuccess(added);
                    }

                    @Override
                    public void onError(String errno) {
                        if (iView != null) iView.onAddPostError(errno);
                    }
                });
    }

    @Override
    public void deleteHistory(Context context, int position, String postId) {
        // The database is asked by post id only; position never reaches it and is echoed to the
        // view on success.
        Injection.provideDatabaseInteractor(context).deleteHistoryPost(postId, new DatabaseInteractor.DeleteCallback() {
            @Override
            public void onExecuted(String id) {
                if (iView != null) iView.onDeleteSuccess(position);
            }

            @Override
            public void onError(String errno) {
                if (iView != null) iView.onDeleteError(errno);
            }
        });
    }

    @Override
    public void clearHistory(Context context) {
        Injection.provideDatabaseInteractor(context).clearAllHistory(new DatabaseInteractor.DeleteCallback() {
            @Override
            public void onExecuted(String count) {
                // The string the callback gives is not used, so success carries no count to the
                // view.
                if (iView != null) iView.onClearHistorySuccess();
            }

            @Override
            public void onError(String errno) {
                if (iView != null) iView.onClearHistoryError(errno);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pending database callbacks still run but find the view null.
        iView = null;
    }
}
