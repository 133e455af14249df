package lab.yahami.igetter.mvp.download;

import lab.yahami.igetter.mvp.ICallback;

/**
 * Outcome of a video download, with its progress on the way.
 */
public interface IVideoCallback<T> extends ICallback<T> {
    void onProgressChanged(T data, int current, int total);
}
