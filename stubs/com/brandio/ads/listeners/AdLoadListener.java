// Stand-in for the Display.io SDK's load listener (not served here).
package com.brandio.ads.listeners;

import com.brandio.ads.ads.Ad;
import com.brandio.ads.exceptions.DIOError;

public interface AdLoadListener {
    void onLoaded(Ad ad);

    void onFailedToLoad(DIOError error);
}
