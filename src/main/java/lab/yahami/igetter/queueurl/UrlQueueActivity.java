package lab.yahami.igetter.queueurl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the queue notification's action: while the app is in front, the queue service reads
 * the copied URL into the queue; then this screen closes.
 */
public class UrlQueueActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, UrlQueueService.class));
        finish();
    }
}
