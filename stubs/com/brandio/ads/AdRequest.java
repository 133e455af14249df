// Stand-in for the Display.io SDK's request (not served here): an ad is always received, on the
// main thread after requestAd returns.
package com.brandio.ads;

import android.os.Handler;
import android.os.Looper;

import com.brandio.ads.listeners.AdRequestListener;

public class AdRequest {

    private final String id;
    private AdRequestListener listener;
    private AdProvider adProvider;

    AdRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setAdRequestListener(AdRequestListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            adProvider = new AdProvider();
            if (listener != null) {
                listener.onAdReceived(adProvider);
            }
        });
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }
}
