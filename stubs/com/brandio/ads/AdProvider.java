// Stand-in for the Display.io SDK's ad provider (not served here): a load succeeds on the main
// thread after the call returns.
package com.brandio.ads;

import android.os.Handler;
import android.os.Looper;

import com.brandio.ads.ads.Ad;
import com.brandio.ads.exceptions.DioSdkException;
import com.brandio.ads.listeners.AdLoadListener;

public class AdProvider {

    private final Ad ad = new Ad();
    private AdLoadListener listener;

    public void setAdLoadListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd() throws DioSdkException {
        new Handler(Looper.getMainLooper()).post(() -> {
            ad.markLoaded();
            if (listener != null) {
                listener.onLoaded(ad);
            }
        });
    }

    public Ad getAd() {
        return ad;
    }
}
