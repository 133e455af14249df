// Stand-in for the Display.io SDK's request listener (not served here).
package com.brandio.ads.listeners;

import com.brandio.ads.AdProvider;
import com.brandio.ads.exceptions.DIOError;

public interface AdRequestListener {
    void onAdReceived(AdProvider provider);

    void onNoAds(DIOError error);
}
