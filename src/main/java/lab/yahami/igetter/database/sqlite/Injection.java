/*
 * Returns DatabaseInteractorImpl.getInstance(context) typed as the DatabaseInteractor interface,
 * so callers never name the implementation class.
 */
package lab.yahami.igetter.database.sqlite;

import android.content.Context;

/**
 * Hands out the database interactor.
 */
public class Injection {

    public static DatabaseInteractor provideDatabaseInteractor(Context context) {
        return DatabaseInteractorImpl.getInstance(context);
    }

}
