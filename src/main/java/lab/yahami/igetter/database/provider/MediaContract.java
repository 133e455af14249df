/*
 * Holds the constants the provider and its callers share: the authority, the base and per-table
 * content URIs, the MIME types, the default sort orders and the full column projections for the
 * storage and history tables.
 */
package lab.yahami.igetter.database.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MediaContract {

    /**
     * The provider's URI matcher is keyed on this authority, so a content URI built from any other
     * authority matches nothing there.
     */
    static final String AUTHORITY = "lab.yahami.igetter.database.provider";
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public interface CommonColumns extends BaseColumns { }

    /*** Table Storage ***/
    public static final class TblStorage implements BaseColumns {
        /**
         * This resolves to the base URI plus "/tbl_storage". The provider accepts this path for
         * the whole table and the same path with a numeric id for a single row.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(MediaContract.CONTENT_URI, "tbl_storage");
        static final String MIME_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.igetter.storage";
        static final String MIME_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.igetter.storage";
        /**
         * The provider applies this newest-first order only to whole-table queries that pass an
         * empty sort order.
         */
        static final String SORT_ORDER_DEFAULT = "date DESC";

        public static final String[] PROJECTION_ALL = {_ID, "date", "downloaded_path", "is_video", "metadata", "post_id", "post_url"};

    }

    /*** Table History ***/
    public static final class TblHistory implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(MediaContract.CONTENT_URI, "tbl_history");
        static final String MIME_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.igetter.history";
        static final String MIME_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.igetter.history";
        static final String SORT_ORDER_DEFAULT = "date DESC";

        /**
         * Unlike the storage projection, this one has no downloaded_path column.
         */
        public static final String[] PROJECTION_ALL = {_ID, "date", "is_video", "metadata", "post_id", "post_url"};

    }

    /**
     * The single placeholder means callers must pass the row id as the only element of
     * selectionArgs.
     */
    public static final String SELECTION_ID_BASED = CommonColumns._ID + " = ? ";

}
