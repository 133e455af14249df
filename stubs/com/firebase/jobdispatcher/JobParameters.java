// Stand-in for Firebase JobDispatcher's job parameters (not served here).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    Bundle getExtras();
}
