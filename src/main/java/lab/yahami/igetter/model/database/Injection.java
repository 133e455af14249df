/*
 * Supplies the database interactor from DatabaseInteractorImpl.getInstance for the given context.
 */
package lab.yahami.igetter.model.database;

import android.content.Context;

public class Injection {

    public static DatabaseInteractorImpl provideDatabaseInteractor(Context context) {
        return DatabaseInteractorImpl.getInstance(context);
    }

}
