/*
 * Reads the queued URLs from the given SharedPref on the calling thread and tells the view whether
 * there are any.
 */
package lab.yahami.igetter.mvp.queue;

import java.util.HashMap;
import java.util.List;

import lab.yahami.utils.SharedPref;

/**
 * Reads the stored queue for the download page.
 */
public class QueuePresenterImpl implements QueueContract.Presenter {

    private QueueContract.View iView;

    public QueuePresenterImpl(QueueContract.View view) {
        iView = view;
    }

    @Override
    public void loadQueueUrlList(SharedPref pref) {
        List<HashMap<String, Object>> queue = pref.getListQueueUrl();
        if (iView == null) return;
        // An empty queue goes to onQueueNoData, so onQueueLoaded always gets entries.
        if (queue.isEmpty()) {
            iView.onQueueNoData();
        } else {
            iView.onQueueLoaded(queue);
        }
    }

    @Override
    public void onDestroy() {
        iView = null;
    }
}
