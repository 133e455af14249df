/*
 * Binds one saved download to a card showing the owner's name and picture, a preview image and the
 * click actions. bindView takes the owner from the stored media. When there is no post URL, it
 * takes the owner from the file path instead, with the stored account prefs as fallback. The
 * preview comes from the media's image URL through Picasso, or else from the local file; for a
 * video without a URL, LoadThumbnailAsyncTask makes a thumbnail off the main thread. The image
 * view's tag holds the bound file path, and the task sets its bitmap only while that tag still
 * matches, so a recycled holder does not show a stale thumbnail.
 */
package lab.yahami.igetter.adapter.storage

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.AsyncTask
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikhaellopez.circularimageview.CircularImageView
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

import lab.yahami.igetter.R
import lab.yahami.igetter.database.model.history.HistoryData
import lab.yahami.igetter.database.model.igmodel.IG_5_Owner
import lab.yahami.igetter.features.accountfetching.AccountFetcher
import lab.yahami.igetter.support.firebase.crash.CrashlyticsHelper
import lab.yahami.igetter.utils.AppLog
import lab.yahami.utils.SharedPref

class StorageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

        val TAG = StorageViewHolder::class.java.simpleName!!

        /**
         * Inflates with attachToRoot false, because RecyclerView attaches the row itself while the
         * parent still supplies the layout params.
         */
        fun createView(parent: ViewGroup): StorageViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return StorageViewHolder(
                    inflater.inflate(R.layout.cardview_storage, parent, false))
        }
    }

    var mBtnOption: ImageView
    var mBtnPlay: ImageView

    var mUserName: TextView
    var mUserIcon: CircularImageView

    var mImage: ImageView

    /**
     * Each view is looked up once per holder and reused on every bind, so the layout must contain
     * all five ids.
     */
    init {
        mBtnOption = itemView.findViewById(R.id.image_action_option)
        mBtnPlay = itemView.findViewById(R.id.image_action_play)
        mUserName = itemView.findViewById(R.id.text_user_name)
        mUserIcon = itemView.findViewById(R.id.icon_profile)
        mImage = itemView.findViewById(R.id.saved_image)
    }


    /**
     * Called on every bind of a recycled holder, so each view's state and each listener is
     * overwritten for the new item.
     */
    fun bindView(
            download: HistoryData,
            onClickedOpenImage: (HistoryData) -> Unit = {},
            onClickedOpenVideo: (HistoryData) -> Unit = {},
            onClickedOpenProfile: (HistoryData) -> Unit = {},
            onClickedDropDown: (HistoryData, View) -> Unit = { _, _ -> }
    ) {

        try {
            if (download.postUrl == null) {
                // no owner picture for this row, so the recycled holder's one goes
                Picasso.with(mUserIcon.context).cancelRequest(mUserIcon)
                mUserIcon.setImageResource(R.drawable.ic_notification_igetter)
                // get user name from file path, otherwise fall back to the stored account
                val fetchedName = AccountFetcher.fetch(download.downloadedPath)
                // A null or empty name from the path falls back to the stored prefs. Whichever
                // name is chosen is also set as the media's owner.
                if (fetchedName != null && fetchedName.isNotEmpty()) {
                    mUserName.text = fetchedName
                    download.instaMedia.setOwnerManually(IG_5_Owner(fetchedName))
                } else {
                    val pref = SharedPref.getInstance(mUserName.context)
                    mUserName.text = pref.iGetterName
                    // The displayed name and the owner name come from two separate prefs,
                    // iGetterName and iGetterAccount.
                    download.instaMedia.setOwnerManually(IG_5_Owner(pref.iGetterAccount))
                }

            } else {
                // load from server if query online satisfy
                Picasso
                        .with(mUserIcon.context)
                        .load(download.instaMedia.owner.profilePicUrl)
                        .error(R.drawable.ic_notification_igetter)
                        .into(mUserIcon)

                mUserName.text = download.instaMedia.owner.username
            }
        } catch (e: Exception) {
            // Any failure in the owner part is reported and binding goes on, so the image and the
            // listeners are still set.
            CrashlyticsHelper.report(TAG, "onBindViewHolder | ", e.message)
        }

        // A load still pending for the item the holder showed before must not land here.
        mImage.tag = download.downloadedPath
        Picasso.with(mImage.context).cancelRequest(mImage)
        // isVideo must be non-null here, because this line sits outside the try and forces the
        // value.
        if (download.instaMedia.isVideo!!) {
            mBtnPlay.visibility = View.VISIBLE

            // from url
            download.instaMedia.let {

                if (it.imageUrl != null) {
                    Picasso.with(mImage.context)
                            .load(it.imageUrl)
                            .into(mImage)

                }

                // if url not available then load from local
                else {
                    // With no URL for a video, a thumbnail is made from the local file in the
                    // background.
                    LoadThumbnailAsyncTask(mImage, download.downloadedPath).execute()
                }
            }

        } else {
            mBtnPlay.visibility = View.GONE
            download.instaMedia.let {

                if (it.imageUrl != null) {
                    Picasso.with(mImage.context)
                            .load(it.imageUrl)
                            .into(mImage)

                }


                // if url not available then load from local
                else {
                    Picasso.with(mImage.context)
                            .load("file://" + download.downloadedPath)
                            .into(mImage)
                }
            }
        }


        // The play button's visibility, set above from isVideo, decides whether a tap opens the
        // video or the image.
        mImage.setOnClickListener {
            if (mBtnPlay.visibility == View.VISIBLE) {
                onClickedOpenVideo(download)
            } else {
                onClickedOpenImage(download)
            }
        }
        // All the listeners capture this bind's download, replacing those from the item the holder
        // showed before.
        mBtnPlay.setOnClickListener { onClickedOpenVideo(download) }
        mUserName.setOnClickListener { onClickedOpenProfile(download) }
        mUserIcon.setOnClickListener { onClickedOpenProfile(download) }
        mBtnOption.setOnClickListener { onClickedDropDown(download, it) }


    }

    /**
     * Looks up the MediaStore video row whose _data column equals fileName and returns its _ID. It
     * returns -1 when the query gives no cursor or no rows.
     */
    @Deprecated("too good to be remove, btw I do not remember what this function does")
    fun getMediaItemIdFromProvider(context: Context, fileName: String): Long {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA)
        var id: Long = -1

        val cursor = context.contentResolver.query(uri, columns, "_data=?", arrayOf(fileName), null)

        if (cursor == null) {
            AppLog.e(TAG, "Null cursor for file " + fileName)
            return -1
        }

        // Only the first match is read when several rows share the path.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
        }

        cursor.close()

        return id
    }

    /**
     * The ImageView is held weakly so a pending task does not keep the view alive. The thumbnail
     * is set only while the view still shows this file.
     */
    class LoadThumbnailAsyncTask(iv: ImageView, private val filepath: String) : AsyncTask<String, Void, Bitmap>() {

        private val _imageView: WeakReference<ImageView>

        init {
            this._imageView = WeakReference(iv)
        }

        /**
         * The vararg is ignored and the path comes from the constructor. An OutOfMemoryError or
         * runtime error while decoding is printed and turns into null.
         */
        override fun doInBackground(vararg strings: String): Bitmap? {
            try {
                return ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Images.Thumbnails.MINI_KIND)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Runs on the main thread. A null bitmap is only logged, and a view already collected or
         * rebound to another file is skipped.
         */
        override fun onPostExecute(bitmap: Bitmap?) {
            if (bitmap == null) {
                AppLog.e("LoadThumbnailAsyncTask", "failed to create thumbnail")
            } else {
                val imageView = _imageView.get()
                if (imageView != null && imageView.tag == filepath)
                    imageView.setImageBitmap(bitmap)
            }
        }
    }

}
