// Stand-in for the Display.io SDK's init listener (not served here).
package com.brandio.ads.listeners;

import com.brandio.ads.exceptions.DIOError;

public interface SdkInitListener {
    void onInit();

    void onInitError(DIOError error);
}
