/*
 * Downloads a post page asynchronously with OkHttp and turns it into InstaData. It first cuts the
 * window._sharedData JSON out of the HTML and parses it with Gson. If that fails or finds no post
 * page, it scans the raw HTML for media URLs with UrlFetcher instead. Every outcome of the request
 * reaches the OnFetchListener on the main thread through a Handler, except an invalid URL, which
 * is reported at once on the caller's thread. The three instance fields are written on OkHttp's
 * callback thread and read later in the posted runnable, so they carry state from one step of a
 * fetch to the next.
 */
package lab.yahami.igetter.fetcher.model;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import lab.yahami.igetter.firebase.crash.FirebaseCrashHelper;
import lab.yahami.igetter.model.instamodel.InstaData;
import lab.yahami.igetter.model.instamodel.InstaEntryData;
import lab.yahami.igetter.model.instamodel.InstaMedia;
import lab.yahami.igetter.model.instamodel.InstaOwner;
import lab.yahami.igetter.model.instamodel.InstaPostPage;
import lab.yahami.igetter.utils.AppLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FetchUrlInteractor implements IFetchUrlInteractor {

    private static final String TAG = FetchUrlInteractor.class.getSimpleName();
    /**
     * The whole parsed page data, delivered as the result only when isParseManually stays false.
     */
    private InstaData mInstaData = null;
    /**
     * Media from the first post page, or media built by the HTML scan; its image and video URLs
     * decide between a result and ERR_103.
     */
    private InstaMedia instaMedia = null;
    /**
     * When true, the HTML-scan media is used instead of mInstaData, both for the emptiness check
     * and for the delivered result.
     */
    private boolean isParseManually = false;

    @Override
    public void fetchUrl(final String validUrl, final OnFetchListener listener) {
        // Each fetch starts on the JSON path; only its own page can switch it to the HTML scan.
        isParseManually = false;
        OkHttpClient client = new OkHttpClient();
        // A one-element array lets the anonymous callback store the body, since a local it
        // captures must stay effectively final.
        final ResponseBody[] body = new ResponseBody[1];
        body[0] = null;

        try {
            // OkHttp calls back on its own worker thread, so every listener call made from the
            // callback is posted to the main looper.
            final Handler handler = new Handler(Looper.getMainLooper());
            // An unparseable URL makes the builder throw IllegalArgumentException, which the catch
            // below reports as ERR_101.
            Request request = new Request.Builder().url(validUrl).build();
            // enqueue returns at once; later, exactly one of onFailure or onResponse runs for this
            // call.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {

                    AppLog.e(TAG, e.toString());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetError(FetcherError.ERR_100_HTTP_FAIL.toString() + "\n" + e.toString());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    AppLog.i(TAG, "isSuccessful: " + response.isSuccessful());
                    // A non-2xx status is reported as ERR_102, and the body is closed because
                    // nothing on this path reads it.
                    if (!response.isSuccessful()) {
                        AppLog.e(TAG, "OkHttp isSuccessful: " + response.isSuccessful());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetError(FetcherError.ERR_102_URL_FAIL.toString());
                            }
                        });
                        response.body().close();
                    } else {
                        body[0] = response.body();

                        // string() consumes the body and can be read only once, so res is kept for
                        // the HTML fallback. A connection lost while reading is an HTTP failure.
                        final String res;
                        try {
                            res = response.body().string();
                        } catch (final IOException e) {
                            AppLog.e(TAG, e.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onGetError(FetcherError.ERR_100_HTTP_FAIL.toString() + "\n" + e.toString());
                                }
                            });
                            return;
                        }
                        // res must contain the start marker for the cut below to begin right after
                        // it.
                        String jsonStart = "<script type=\"text/javascript\">window._sharedData = ";
                        String jsonEnd = ";</script>";

                        String json = "";
                        try {
                            // The JSON starts right after the marker and ends at the first
                            // ";</script>" after it. For example, a marker at index 100 with
                            // length 56 starts the cut at 156. If the end marker is missing
                            // (indexOf -1), substring throws.
                            json = res.substring(res.indexOf(jsonStart) + jsonStart.length(), res.indexOf(jsonEnd, res.indexOf(jsonStart)));

                            // Malformed JSON throws JsonSyntaxException. JSON that yields null or
                            // has no entry data fails with a NullPointerException on the next
                            // line, and the general catch handles it.
                            mInstaData = new Gson().fromJson(json, InstaData.class);

                            List<InstaPostPage> posts = mInstaData.getEntryData().getPostPage();
                            if (posts != null) {
                                // Only the first post page is used; an empty list throws, is
                                // caught below and switches to the HTML scan.
                                instaMedia = posts.get(0).getMedia();

                                InstaOwner instaOwner = instaMedia.getOwner();
                                String username = instaOwner.getUsername();
                                String fullname = instaOwner.getFullname();
                                String profilePicUrl = instaOwner.getProfilePicUrl();

                                // The owner fields are only logged here, never stored or
                                // delivered.
                                AppLog.e(TAG, String.format("%s, %s, %s", username, fullname, profilePicUrl));
                            } else {
                                AppLog.e(TAG, "Not found PostPage");
                                isParseManually = true;
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            // Each failure to cut or parse the JSON switches to the HTML scan and
                            // reports the URL and error to the crash helper; none of these errors
                            // reaches the listener.
                            e.printStackTrace();
                            isParseManually = true;
                            FirebaseCrashHelper.report(TAG, "[Still] fetchUrl" + validUrl, e.toString());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            isParseManually = true;
                            FirebaseCrashHelper.report(TAG, "[Still] fetchUrl" + validUrl, e.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            isParseManually = true;
                            FirebaseCrashHelper.report(TAG, "[Still] fetchUrl" + validUrl, e.toString());
                        }

                        // fall back to searching the raw html for media urls
                        if (isParseManually) {
                            // A fresh InstaMedia replaces any earlier one, and each search returns
                            // an empty string when it finds nothing usable.
                            instaMedia = new InstaMedia();
                            instaMedia.setImageUrlManually(UrlFetcher.searchForImageURL(res));
                            instaMedia.setVideoUrlManually(UrlFetcher.searchForVideoURL(res));
                        }

                        // ERR_103 is chosen only when both URLs equal the empty string; on the
                        // JSON path the values come from the parsed media.
                        if ("".equals(instaMedia.getImageUrl()) && "".equals(instaMedia.getVideoUrl())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onGetError(FetcherError.ERR_103_RESOURCE_NOT_FOUND.toString());
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On the HTML-scan path the media is wrapped as a single post
                                    // page, so the listener gets the same shape as from the JSON
                                    // path.
                                    listener.onGetResult(
                                            (!isParseManually) ? mInstaData : new InstaData(new InstaEntryData(Arrays.asList(new InstaPostPage(instaMedia))))
                                    );
                                }
                            });
                        }
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            // This error is delivered directly on the calling thread, not through the handler.
            e.printStackTrace();
            listener.onGetError(FetcherError.ERR_101_URL_INVALID.toString());
        }
    }
}
