/*
 * Callbacks from PostAdapter's rows to the page. Post rows report their list position, the header
 * hands over its URL field, and queue callbacks carry the queue list, the picked map entry and its
 * spinner index.
 */
package lab.yahami.igetter.adapter.post_viewholder;

import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.List;

import lab.yahami.igetter.views.spinner.QueueSpinnerAdapter;

/**
 * Clicks on the download list. Positions are list positions: 0 is the header row.
 */
public interface OnItemClickListener {
    void onClickedDownloadImage(int position);

    void onClickedDownloadVideo(int position);

    void onClickedBackPost(int position);

    void onClickedOpenProfile(int position);

    void onClickedDownloadProfileIcon(int position);

    void onClickedLoadProfile(int position);

    void onClickedSearchButton(EditText edtUrl);

    /**
     * isVideo is read from the row's media at click time.
     */
    void onClickedOpenDownloadedFile(boolean isVideo, int position);

    void onClickedShare(int position);

    void onClickedDelete(int position);

    /**
     * PostAdapter calls both queue callbacks only with an index above 0, the pseudo entry's index.
     */
    void onSelectFromQueueList(List<HashMap<String, Object>> queueList, HashMap<String, Object> selectedUrl, int id);

    void onSelectMoreOptionFromQueueList(Spinner spinner, QueueSpinnerAdapter adapter,
                                         List<HashMap<String, Object>> queueList,
                                         HashMap<String, Object> selectedUrl, int id);

    void onSelectClearQueueList();
}
