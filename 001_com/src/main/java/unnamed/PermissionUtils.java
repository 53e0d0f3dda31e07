/*
 * Decides whether the app holds a runtime permission by requiring both a granted permission check
 * and an allowed app-op mode. Below Android M it treats location as available without checking
 * anything.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * 所需权限
     */
    public static String[] REQUIRED_PERMISSIONS = new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION" };

    public static ArrayList<String> pendingPermissions = new ArrayList<String>();

    /**
     * 是否有权限
     */
    public static boolean hasPermission(Activity context, String permission) {
        if (permission == null) {
            return false;
        }
        // A null permission counts as not held. Both the runtime grant and the app-op check must
        // pass.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                && isPermissionGranted(context, permission);
    }

    /**
     * 是否有定位权限
     */
    @SuppressLint("NewApi")
    public static boolean hasLocationPermissions(Activity context) {
        // From Android M on, both coarse and fine location must pass hasPermission; below M the
        // result is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION") && hasPermission(
                        context, "android.permission.ACCESS_FINE_LOCATION"));
    }

    /**
     * 是否获得了权限
     */
    private static boolean isPermissionGranted(Context context,
            String permission) {
        // permissionToOp returns null for permissions that have no app op. In that case the method
        // returns true, so the runtime grant alone decides.
        String op = AppOpsManagerCompat.permissionToOp(permission);
        if (op != null) {
            // only check if there is a mapping to an actual op
            return AppOpsManagerCompat.noteOp(context, op, android.os.Process.myUid(), context.getPackageName())
                    == AppOpsManagerCompat.MODE_ALLOWED
                    && ContextCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED;
        }
        return true;

    }
}
