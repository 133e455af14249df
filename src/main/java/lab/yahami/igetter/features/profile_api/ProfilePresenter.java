/*
 * Loads one profile per call. loadProfile tells the view at once, then fetches and parses the JSON
 * on a new thread and posts the success or failure back through a main-looper Handler. The row
 * position travels with each callback so the view can match the answer to its row. Each posted
 * callback checks the view when it runs, so answers arriving after onDestroy are dropped.
 */
package lab.yahami.igetter.features.profile_api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lab.yahami.igetter.database.model.profile_model.User;

/**
 * Reads the profile JSON at the profile's URL into a User, off the main thread.
 */
public class ProfilePresenter implements ProfileContract.Presenter {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ProfileContract.View iView;

    public ProfilePresenter(ProfileContract.View view) {
        iView = view;
    }

    @Override
    public void loadProfile(int position, String profileUrl) {
        // Called on the caller's thread, before the fetch starts.
        if (iView != null) iView.onGettingProfile(position, profileUrl);
        new Thread(() -> {
            try {
                User user = fetch(profileUrl);
                mMainHandler.post(() -> {
                    if (iView != null) iView.onCheckUrlSuccess(position, user);
                });
            } catch (IOException | RuntimeException e) {
                mMainHandler.post(() -> {
                    if (iView != null) iView.onGetProfileFailed(position, e);
                });
            }
        }).start();
    }

    private static User fetch(String profileUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(profileUrl).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + profileUrl);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                User user = new Gson().fromJson(reader, User.class);
                // Gson returns null for an empty body; this is reported as a failure instead of
                // handing the view a null user.
                if (user == null) {
                    throw new IOException("Empty profile at " + profileUrl);
                }
                return user;
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        iView = null;
    }
}
