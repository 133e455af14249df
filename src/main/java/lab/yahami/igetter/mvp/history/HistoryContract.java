/*
 * The history page's view callbacks, and the presenter calls that load, add, delete and clear
 * saved posts. Each presenter call takes the Context used to reach the database.
 */
package lab.yahami.igetter.mvp.history;

import android.content.Context;

import java.util.List;

import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.mvp.IBasePresenter;

/**
 * The history page and its presenter. Only onLoadListSuccess may arrive off the main thread.
 */
public interface HistoryContract {

    interface View {
        void onLoadListSuccess(List<HistoryData> list);

        /**
         * Called instead of onLoadListSuccess when the loaded list is empty.
         */
        void onNodataLoaded();

        void onLoadListError(String errorMsg);

        void onAddPostSuccess(HistoryData post);

        void onAddPostError(String errorMsg);

        /**
         * position is the one given to deleteHistory, handed back unchanged so the view can remove
         * that row.
         */
        void onDeleteSuccess(int position);

        void onDeleteError(String errorMsg);

        void onClearHistorySuccess();

        void onClearHistoryError(String errorMsg);
    }

    interface Presenter extends IBasePresenter {
        void loadHistoryList(Context context);

        void addNewPost(Context context, HistoryData post);

        void deleteHistory(Context context, int position, String postId);

        void clearHistory(Context context);
    }
}
