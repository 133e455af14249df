/*
 * Reads the clipboard text when started. If that text is not empty, it appends it to the URL list
 * kept in SharedPref and toasts the list's new size; otherwise it toasts the rejected content.
 * onHandleIntent runs on the IntentService worker thread. Toasts therefore go through a Handler
 * created while the service is constructed on the main thread, which shows them there.
 */
package lab.yahami.igetter.queueurl;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import lab.yahami.igetter.support.firebase.crash.CrashlyticsHelper;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.utils.SharedPref;

public class UrlQueueService extends IntentService {

    private static final String TAG = UrlQueueService.class.getSimpleName();

    private Context mContext = this;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the service, which
     * lets worker code post toasts to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    };

    public UrlQueueService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.i(TAG, TAG);
        addUrlToQueue();
        // The IntentService stops itself once no intent is left in its queue.
    }

    private void addUrlToQueue(){

        // An empty string comes back when the clipboard cannot be read, and it then takes the
        // invalid-content branch.
        String copied = onPasteCopiedLink();

        if(copied != null && !copied.isEmpty()) {

            AppLog.i(TAG, copied);
            SharedPref pref = SharedPref.getInstance(getApplicationContext());
            List<HashMap<String, Object>> urls = pref.addUrlToList(copied);

            // The count uses the list returned by addUrlToList, so it already includes the URL
            // just copied.
            mHandler.sendMessage(mHandler.obtainMessage(0, "Copied URLs in queue: "+urls.size()));

        }else{
            AppLog.i(TAG, "non clipboard data blank");
            mHandler.sendMessage(mHandler.obtainMessage(0, "Invalid copied content:\n"+copied));
        }
    }

    private String onPasteCopiedLink() {

        String str = "";

        try {
            ClipboardManager clipboard = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // getText returns null when the clipboard holds no text. toString then throws, and the
            // catch leaves str empty.
            str = clipboard.getText().toString();

        } catch (Exception e) {
            CrashlyticsHelper.report(TAG,"[Solved] onPasteCopiedLink", "return blank of non clipboard data " + e.toString());
            AppLog.i(TAG, "non clipboard data " + e.toString());
        }

        return str;
    }

}
