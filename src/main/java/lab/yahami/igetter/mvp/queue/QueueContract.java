package lab.yahami.igetter.mvp.queue;

import java.util.HashMap;
import java.util.List;

import lab.yahami.igetter.mvp.IBasePresenter;
import lab.yahami.utils.SharedPref;

/**
 * The queue of copied URLs shown in the download page's header. Entries hold "Url" (String) and
 * "Checked" (Boolean).
 */
public interface QueueContract {

    interface View {
        void onQueueLoaded(List<HashMap<String, Object>> queueList);

        void onQueueNoData();
    }

    interface Presenter extends IBasePresenter {
        void loadQueueUrlList(SharedPref pref);
    }
}
