/*
 * Finds the first installed WPS package from a fixed preference list, then builds an ACTION_VIEW
 * intent that opens a local file or a URL in that package's PreStartActivity2. The package lookup
 * asks PackageManager again on every call. When neither package is installed, the intent still
 * names the first package, so the builder never returns null and the failure shows up only when
 * the intent is started. The extras select read-only or normal mode, request broadcasts on save
 * and close, and name the calling package.
 */
package uni.yszy.io.uniplugin_readfile.wps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 检查、打开WPS
 */
public class Util {

    /**
     * The array order sets the preference: when both packages are installed, getWpsPackage returns
     * the first one.
     */
    private static final String[] WPS_PACKAGES = {"cn.wps.moffice_eng", "com.kingsoft.moffice_pro"};

    /**
     * 已安装的WPS包名，未安装时为null
     */
    private static String getWpsPackage(Context context) {
        for (String packageName : WPS_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装，看下一个
            }
        }
        return null;
    }

    public static boolean checkWps(Context context) {
        return getWpsPackage(context) != null;
    }

    public static Intent getOpenLocalIntent(Context context, String path, boolean canWrite) {
        return getOpenIntent(context, Uri.fromFile(new File(path)), canWrite);
    }

    public static Intent getOpenRemoteIntent(Context context, String url, boolean canWrite) {
        return getOpenIntent(context, Uri.parse(url), canWrite);
    }

    private static Intent getOpenIntent(Context context, Uri uri, boolean canWrite) {
        String packageName = getWpsPackage(context);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName(packageName == null ? WPS_PACKAGES[0] : packageName, "cn.wps.moffice.documentmanager.PreStartActivity2");
        intent.putExtra("OpenMode", canWrite ? "Normal" : "ReadOnly");
        intent.putExtra("SendSaveBroad", true);// 保存时发广播
        intent.putExtra("SendCloseBroad", true);// 关闭时发广播
        intent.putExtra("ThirdPackage", context.getPackageName());
        return intent;
    }
}
