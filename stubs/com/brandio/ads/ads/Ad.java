// Stand-in for the Display.io SDK's ad (not served here): showing it reports shown, then closed.
package com.brandio.ads.ads;

import android.content.Context;

import com.brandio.ads.listeners.AdEventListener;

public class Ad {

    private AdEventListener eventListener;
    private boolean loaded;

    public void markLoaded() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setEventListener(AdEventListener listener) {
        eventListener = listener;
    }

    /**
     * In this stub nothing is displayed: loaded is cleared, then onShown and onClosed both fire
     * within this call. With the real SDK, closing is reported only once the shown ad is
     * dismissed.
     */
    public void showAd(Context context) {
        loaded = false;
        if (eventListener != null) {
            eventListener.onShown(this);
            eventListener.onClosed(this);
        }
    }

    public void activityPaused() {
    }

    public void activityResumed() {
    }

    public void close() {
        eventListener = null;
    }
}
