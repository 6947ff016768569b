/*
 * Eagerly created singleton that checks for, and asks for, the draw-over-other-apps permission.
 * Below Android M the check passes without consulting Settings, because that permission is granted
 * at install there. applyPermission opens the system settings page for this package only.
 */
package uni.yszy.io.uniplugin_readfile.wps.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限
 */
public class FloatWindowManager {

    private static final FloatWindowManager instance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * 打开系统的悬浮窗权限页
     */
    public void applyPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
