/*
 * Contract for fetching a post page by URL and passing either the parsed InstaData or an error
 * text to a listener.
 */
package lab.yahami.igetter.fetcher.model;

import lab.yahami.igetter.model.instamodel.InstaData;

public interface IFetchUrlInteractor {
    void fetchUrl(String validUrl, OnFetchListener listener);

    interface OnFetchListener {
        void onGetResult(InstaData instaData);
        void onGetError(String errText);
    }
}
