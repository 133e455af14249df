package lab.yahami.igetter.features.profile_api;

import lab.yahami.igetter.database.model.profile_model.User;
import lab.yahami.igetter.mvp.IBasePresenter;

/**
 * Loading a post owner's profile for a row of the download list. The view is called on the main
 * thread.
 */
public interface ProfileContract {

    interface View {
        void onGettingProfile(int position, String profileUrl);

        void onCheckUrlSuccess(int position, User user);

        void onGetProfileFailed(int position, Throwable throwable);
    }

    interface Presenter extends IBasePresenter {
        void loadProfile(int position, String profileUrl);
    }
}
