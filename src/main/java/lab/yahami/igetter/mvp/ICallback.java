package lab.yahami.igetter.mvp;

/**
 * Outcome of one job on data.
 */
public interface ICallback<T> {
    void onSuccess(T data);

    void onError(T data, String message);
}
