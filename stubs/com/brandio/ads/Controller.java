// Stand-in for the Display.io SDK (not served here): init finishes on the main thread after the
// call returns; placements are looked up by id once it has.
package com.brandio.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brandio.ads.exceptions.DioSdkException;
import com.brandio.ads.listeners.SdkInitListener;

import java.util.HashMap;
import java.util.Map;

public class Controller {

    private static final Controller INSTANCE = new Controller();

    private final Map<String, BannerPlacement> placements = new HashMap<>();
    private SdkInitListener sdkInitListener;
    private boolean initialized;

    public static Controller getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setSdkInitListener(SdkInitListener listener) {
        sdkInitListener = listener;
    }

    public void init(Context context, Object options, String appId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (sdkInitListener != null) {
                sdkInitListener.onInit();
            }
        });
    }

    /**
     * Every placement here can give a banner, so one class serves both kinds.
     */
    public synchronized Placement getPlacement(String placementId) throws DioSdkException {
        if (!initialized) {
            throw new DioSdkException("Controller is not initialized");
        }
        BannerPlacement placement = placements.get(placementId);
        if (placement == null) {
            placement = new BannerPlacement();
            placements.put(placementId, placement);
        }
        return placement;
    }
}
