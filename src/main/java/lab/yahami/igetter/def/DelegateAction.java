package lab.yahami.igetter.def;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the int codes for the actions a delegate can be asked to perform. SOURCE retention means
 * the annotation itself is dropped at compile time.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DelegateAction {
    int ACTION_FETCH_HISTORY = 0;
    int ACTION_BACK_POST = 1;
    int ACTION_OPEN_PROFILE = 2;
    int ACTION_ADS_INTERSTITIAL = 3;
}
