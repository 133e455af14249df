// Stand-in for Firebase JobDispatcher's job service (not served here): the driver gives it the
// app's context and calls onStartJob with the job.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    void execute(Context context, JobParameters job) {
        attachBaseContext(context);
        onCreate();
        onStartJob(job);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
