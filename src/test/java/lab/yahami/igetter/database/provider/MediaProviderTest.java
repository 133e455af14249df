/*
 * Exercises the media content provider through the application's ContentResolver, as other code
 * would reach it. It covers the history and storage tables, each with a list URI and an item URI.
 * Rows are inserted with a shared builder, then queried, updated and deleted. The tests also pin
 * down three rules: a repeated post_id replaces the earlier row, list queries sort newest first,
 * and inserting through an item URI is refused.
 */
package lab.yahami.igetter.database.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaProviderTest {

    private final ContentResolver resolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds one row for either table. downloaded_path is only put when a path is given, so
     * history rows are built without it and storage rows with it.
     */
    private static ContentValues row(String postId, String date, String path) {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        values.put("post_url", "https://site.test/p/" + postId + "/");
        values.put("metadata", "{\"id\":\"" + postId + "\"}");
        values.put("date", date);
        values.put("is_video", 0);
        if (path != null) {
            values.put("downloaded_path", path);
        }
        return values;
    }

    /**
     * Queries every column with no selection and returns the row count; try-with-resources closes
     * the cursor before the count is returned.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertQueryUpdateDeleteOnBothTables() {
        Uri history = MediaContract.TblHistory.CONTENT_URI;
        Uri storage = MediaContract.TblStorage.CONTENT_URI;

        // Two history rows with dates "100" and "200", and one storage row for the same post a1.
        Uri first = resolver.insert(history, row("a1", "100", null));
        resolver.insert(history, row("a2", "200", null));
        Uri saved = resolver.insert(storage, row("a1", "100", "/sdcard/x/a1.jpg"));

        // list URIs sort newest first by default
        try (Cursor cursor = resolver.query(history, MediaContract.TblHistory.PROJECTION_ALL, null, null, null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            // a2, dated 200, comes before a1, dated 100, which shows the default sort is by date.
            assertEquals("a2", cursor.getString(cursor.getColumnIndex("post_id")));
        }
        assertEquals(1, count(saved));

        ContentValues update = new ContentValues();
        update.put("is_video", 1);
        // An update through an item URI touches only that row, so the count is 1.
        assertEquals(1, resolver.update(first, update, null, null));
        try (Cursor cursor = resolver.query(first, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("is_video")));
        }
        // On the list URI, the selection and its argument pick the row instead; the single storage
        // row matches its saved path.
        assertEquals(1, resolver.update(storage, update,
                "downloaded_path = ?", new String[]{"/sdcard/x/a1.jpg"}));

        // Deleting a1 by its item URI leaves only a2 in history.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, count(history));
        assertEquals(1, resolver.delete(storage, null, null));
        assertEquals(0, count(storage));
    }

    @Test
    public void insertOfSameKeyReplacesTheRow() {
        Uri history = MediaContract.TblHistory.CONTENT_URI;
        long firstId = ContentUris.parseId(resolver.insert(history, row("b1", "100", null)));
        // Same post_id b1 with a later date.
        long secondId = ContentUris.parseId(resolver.insert(history, row("b1", "300", null)));

        // The second insert gets a new row id, and the first id no longer resolves to any row. The
        // earlier row is replaced rather than updated in place, and history still holds one row.
        assertTrue(secondId != firstId);
        assertEquals(1, count(history));
        assertEquals(0, count(ContentUris.withAppendedId(history, firstId)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void insertOnItemUriIsRefused() {
        resolver.insert(ContentUris.withAppendedId(MediaContract.TblStorage.CONTENT_URI, 1),
                row("c1", "1", "/sdcard/x/c1.jpg"));
    }
}
