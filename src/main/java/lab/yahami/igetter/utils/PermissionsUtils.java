package lab.yahami.igetter.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions.
 */
public class PermissionsUtils {

    /**
     * True when the permission is already granted. Otherwise it is requested (after the
     * rationale, when the system asks for one) and the answer reaches the activity's
     * onRequestPermissionsResult with requestCode; onCancelRationale runs when the rationale is
     * turned down.
     */
    public static boolean checkAndRequest(Activity activity, String permission, int requestCode,
                                          String rationale, DialogInterface.OnClickListener onCancelRationale) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode))
                    .setNegativeButton(android.R.string.cancel, onCancelRationale)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }
}
