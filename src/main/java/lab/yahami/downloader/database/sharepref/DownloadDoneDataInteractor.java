/*
 * Adds a finished download's path to a JSON array of strings kept in SharedPref, by reading,
 * changing and writing the whole array back. The static lock makes overlapping calls through this
 * method run one after another, so neither loses the other's path.
 */
package lab.yahami.downloader.database.sharepref;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lab.yahami.utils.SharedPref;

/**
 * Paths of finished downloads, kept as a JSON list in the prefs.
 */
public class DownloadDoneDataInteractor {

    public static synchronized void insertDownloadDoneFiles(Context context, String filePath) {
        SharedPref pref = SharedPref.getInstance(context);
        List<String> paths = new Gson().fromJson(pref.getListDownloadDone(), new TypeToken<List<String>>() {}.getType());
        // Gson gives null when nothing is stored yet, so the first path starts a new list.
        if (paths == null) {
            paths = new ArrayList<>();
        }
        if (!paths.contains(filePath)) {
            paths.add(filePath);
        }
        pref.setListDownloadDone(new Gson().toJson(paths));
    }
}
