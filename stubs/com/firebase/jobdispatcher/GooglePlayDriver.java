// Stand-in for Firebase JobDispatcher's driver (not served here): with no Play services to hand
// the job to, it runs the job's service in this process on the main thread, with the job's extras.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        final JobService service;
        try {
            service = job.getService().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_BAD_SERVICE;
        }
        new Handler(Looper.getMainLooper()).post(() -> service.execute(context, job));
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
