package lab.yahami.igetter.mvp;

/**
 * Every presenter drops its view here.
 */
public interface IBasePresenter {
    void onDestroy();
}
