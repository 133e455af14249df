/*
 * Keeps a list of SavingObject entries as one JSON string in the app's SharedPref. Each call reads
 * the whole list, changes it and writes it back whole. Both public methods are synchronized on the
 * class, so an insert and a delete made through this class cannot interleave their read and write.
 */
package lab.yahami.igetter.database.sharepref;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lab.yahami.igetter.database.model.data.SavingObject;
import lab.yahami.utils.SharedPref;

/**
 * Videos being saved in the background, kept as a JSON list in the prefs until they end.
 */
public class DownloadBackgroundDataInteractor {

    public static synchronized void insertHistoryDataToBackgroundList(Context context, SavingObject savingObject) {
        List<SavingObject> list = read(context);
        // Appends without checking for an entry with the same saved path.
        list.add(savingObject);
        write(context, list);
    }

    public static synchronized void delete(Context context, String savedPath) {
        List<SavingObject> list = read(context);
        for (Iterator<SavingObject> it = list.iterator(); it.hasNext(); ) {
            // Every entry whose saved path equals the given one is removed, so duplicates go
            // together.
            if (savedPath != null && savedPath.equals(it.next().getSavedPath())) {
                it.remove();
            }
        }
        write(context, list);
    }

    private static List<SavingObject> read(Context context) {
        List<SavingObject> list = new Gson().fromJson(SharedPref.getInstance(context).getListDownloadBackground(),
                new TypeToken<List<SavingObject>>() {}.getType());
        // Gson may give null for the stored text; an empty list is returned then, so callers can
        // always add to the result.
        return list == null ? new ArrayList<>() : list;
    }

    private static void write(Context context, List<SavingObject> list) {
        SharedPref.getInstance(context).setListDownloadBackground(new Gson().toJson(list));
    }
}
