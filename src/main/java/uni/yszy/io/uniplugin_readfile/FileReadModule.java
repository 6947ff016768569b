/*
 * Uni-app module exposing JS methods to check for and download the external editor app, show a
 * document in DocDisplayActivity, or open a local or remote file in the external editor. An open
 * call stores the JS callback and write flag, registers WpsCloseListener, checks overlay and
 * storage permissions, then launches the editor 500 ms later. The receiver turns save, close or
 * back broadcasts into onEditComplete or onBack. Each of these unregisters it, brings this app's
 * task forward after a delay and invokes the callback with canwrite and result. Launch failures go
 * to onError instead. The shared context comes from onActivityResume or startListener.
 */
package uni.yszy.io.uniplugin_readfile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

import uni.yszy.io.uniplugin_readfile.activity.DocDisplayActivity;
import uni.yszy.io.uniplugin_readfile.wps.Util;
import uni.yszy.io.uniplugin_readfile.wps.WpsInterface;
import uni.yszy.io.uniplugin_readfile.wps.permission.FloatWindowManager;

/**
 * 打开wps类
 */
public class FileReadModule extends UniModule implements WpsInterface {

    private final int REQUEST_CODE_PERMISSION_STORAGE = 10001;// 读写文件的权限

    private final int REQUEST_DIALOG_PERMISSION = 10002;// 悬浮权限和后台弹出权限

    /**
     * Receiver registered by the latest open call. It is null when none is registered, which is
     * what unregisterReceiver tests.
     */
    private WpsCloseListener wpsListener;
    private final String WPS_DOWNLOAD_URL = "https://platform.wps.cn";
    private final String TAG = "FileReadModule";

    /**
     * Host context set on each resume and by startListener. Permission checks, editor launches and
     * appBack all read it.
     */
    private Context context;
    /**
     * canWrite and uniJSCallback are overwritten by each open call, so only the most recent caller
     * receives a result and sees its own write flag echoed back.
     */
    private boolean canWrite = false;
    private UniJSCallback uniJSCallback;

    @UniJSMethod(uiThread = false)
    public boolean checkWps() {
        // Returns false without asking Util when the instance is gone or its context is not an
        // Activity.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            return Util.checkWps(mUniSDKInstance.getContext());
        }
        return false;
    }

    @UniJSMethod(uiThread = true)
    public void goDownloadWPS(){
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // Opens the download page through whichever app handles ACTION_VIEW for it. Nothing
            // happens without an Activity context.
            Uri uri = Uri.parse(WPS_DOWNLOAD_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mUniSDKInstance.getContext().startActivity(intent);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.d(TAG, "");
        // Drops a still-registered receiver so an editor session left open at destroy time does
        // not stay registered on this context.
        unregisterReceiver();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Refreshes the shared context and asks for storage permission again on every resume while
        // it is missing, so the prompt can reappear each time the page returns.
        context = mUniSDKInstance.getContext();
        checkStoragePer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_STORAGE:
                if (hasStoragePermissions()) {
                }
                break;
            default:
                break;
        }
    }

    @UniJSMethod(uiThread = true)
    public void openDocument(String docPath, JSONObject optionsObject) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), DocDisplayActivity.class);

            // An empty path shows a toast and returns before anything is launched.
            if (TextUtils.isEmpty(docPath)) {
                Toast.makeText(mUniSDKInstance.getContext(), "\u6587\u6863\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("docPath", docPath);

            // 头部布局
            if (!TextUtils.isEmpty(optionsObject.getString("navBar"))) {
                intent.putExtra("navBar", optionsObject.getJSONObject("navBar").toJSONString());
            } else {
                intent.putExtra("navBar", "");
            }
            // 水印
            if (!TextUtils.isEmpty(optionsObject.getString("waterMark"))) {
                intent.putExtra("waterMark", optionsObject.getJSONObject("waterMark").toJSONString());
            } else {
                intent.putExtra("waterMark", "");
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mUniSDKInstance.getContext().startActivity(intent);
        }
    }

    @UniJSMethod(uiThread = true)
    public void openLocalWithWps(String path, boolean canWrite, UniJSCallback uniJSCallback) {
        this.uniJSCallback = uniJSCallback;
        this.canWrite = canWrite;

        // The receiver is registered before the launch so a save or close broadcast from the
        // editor is not missed.
        startListener();

        // Without overlay permission the user is sent to grant it and the file is not opened.
        // Nothing retries, so the caller must call again afterwards.
        if (FloatWindowManager.getInstance().checkPermission(context)) {
            // When storage permission is missing, nothing is launched and the callback never
            // fires. The receiver stays registered until the next open call or destroy.
            if (hasStoragePermissions()) {
                // new Handler() binds to this thread's looper (the UI thread, per uiThread = true)
                // and runs the launch 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = Util.getOpenLocalIntent(context, path, canWrite);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // A launch failure, such as no app resolving the intent, reports an
                            // empty result at once through onError.
                            onError(e);// WPS打不开
                        }
                    }
                }, 500);
            }
        } else {
            FloatWindowManager.getInstance().applyPermission(context);
        }
    }
    @UniJSMethod(uiThread = true)
    public void openRemoteWithWps(String url, boolean canWrite, UniJSCallback uniJSCallback) {
        // Same flow as openLocalWithWps, but the intent is built from a URL by
        // Util.getOpenRemoteIntent.
        this.uniJSCallback = uniJSCallback;
        this.canWrite = canWrite;
        startListener();
        if (FloatWindowManager.getInstance().checkPermission(context)) {
            if (hasStoragePermissions()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = Util.getOpenRemoteIntent(context, url, canWrite);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            onError(e);// WPS打不开
                        }
                    }
                }, 500);
            }
        } else {
            FloatWindowManager.getInstance().applyPermission(context);
        }
    }

    private void appBack() {
        // Scans up to 100 running tasks in the order returned. It relaunches the top activity of
        // the first one owned by this package, bringing the app back in front of the editor. If no
        // such task is found, it does nothing.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : runningTaskInfos) {
            if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(context.getPackageName(), task.topActivity.getClassName()));
                context.startActivity(intent);
                return;
            }
        }
    }
    @Override
    public void onEditComplete(final String filePath) {
        // Unregistering first means a close or back broadcast that follows the save is no longer
        // received, so the callback fires once with the saved path.
        unregisterReceiver();
        // After 2500 ms the app is brought forward and the callback gets canwrite plus the saved
        // path, e.g. {canwrite:true, result:"/sdcard/a.docx"}.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBack();//恢复应用
                if (uniJSCallback != null) {
                    JSONObject resJson = new JSONObject();
                    resJson.put("canwrite", canWrite);
                    resJson.put("result", filePath);
                    uniJSCallback.invoke(resJson);
                }
            }
        }, 2500);
    }

    @Override
    public void onBack() {
        unregisterReceiver();
        // Closing or pressing back waits only 1000 ms, then returns an empty result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBack();//恢复应用
                if (uniJSCallback != null) {
                    JSONObject resJson = new JSONObject();
                    resJson.put("canwrite", canWrite);
                    resJson.put("result", "");
                    uniJSCallback.invoke(resJson);
                }
            }
        }, 1000);
    }

    @Override
    public void onError(Exception e) {
        unregisterReceiver();
        if (uniJSCallback != null) {
            JSONObject resJson = new JSONObject();
            resJson.put("canwrite", canWrite);
            resJson.put("result", "");
            uniJSCallback.invoke(resJson);
        }
    }

    /**
     * Inner, non-static receiver, so each broadcast is handled by the FileReadModule instance that
     * registered it. Only save, close and back actions lead to a callback; other registered
     * actions are ignored.
     */
    public class WpsCloseListener extends BroadcastReceiver {
        public static final String ENT_FILE_SAVE_ACTION = "cn.wps.moffice.file.save";// 保存方法
        public static final String ENT_WRITER_KEY_BACK_ACTION = "com.kingsoft.writer.back.key.down";// 返回键方法
        public static final String ENT_WRITER_KEY_HOME_ACTION = "com.kingsoft.writer.home.key.down";// home键方法
        public static final String ENT_FILE_CLOSE_ACTION = "cn.wps.moffice.file.close";// 关闭方法

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //1.文件保存，广播参数，提供返回文件路径数据，用户可以根据该路径直接上传保存后的文件
                if (intent.getAction().equals(ENT_FILE_SAVE_ACTION)) {
                    Bundle extras = intent.getExtras();
                    // Missing extras throw here and are swallowed by the catch below, so no
                    // callback is sent. A missing SavePath key passes null on as the result.
                    String filePath = extras.getString("SavePath");
                    onEditComplete(filePath);
                }
                //2.关闭文件或用户按下返回键
                else if (intent.getAction().equals(ENT_FILE_CLOSE_ACTION) || intent.getAction().equals(ENT_WRITER_KEY_BACK_ACTION)) {
                    onBack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterReceiver() {
        // 接收者只能注销一次
        if (null != context && wpsListener != null) {
            context.unregisterReceiver(wpsListener);
            // Nulling the field makes later calls from onEditComplete, onBack, onError or destroy
            // no-ops.
            wpsListener = null;
        }
    }

    private void startListener() {
        //注册广播接收者
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            Log.d(TAG, "\u4e0a\u4e0b\u6587Context\u4e3a\u7a7a\uff01");
            return;
        }
        unregisterReceiver();// 上次打开未收到关闭或保存广播时先注销
        context = mUniSDKInstance.getContext();

        wpsListener = new WpsCloseListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.wps.moffice.service.OfficeService");
        intentFilter.addAction(WpsCloseListener.ENT_WRITER_KEY_BACK_ACTION);// 按下键盘上返回按钮
        intentFilter.addAction(WpsCloseListener.ENT_WRITER_KEY_HOME_ACTION);// 按下键盘上Home按钮
        intentFilter.addAction(WpsCloseListener.ENT_FILE_SAVE_ACTION);// 文件保存
        intentFilter.addAction(WpsCloseListener.ENT_FILE_CLOSE_ACTION);// 关闭wps
        context.registerReceiver(wpsListener, intentFilter);
    }


    /**
     * 获取本应用在sd卡中的目录
     */
    public static String getAppBasePath(Context context) {
        // Appends "/android/data/<package>/" to the external storage root. For example, root
        // "/storage/emulated/0" and package "com.example.app" give
        // "/storage/emulated/0/android/data/com.example.app/". It returns null when storage is not
        // mounted.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            StringBuffer s = new StringBuffer(Environment.getExternalStorageDirectory().toString());
            s.append("/android/data/");
            s.append(context.getPackageName());
            s.append("/");
            return s.toString();
        } else {
            return null;
        }

    }

    /**
     * 监测是否已经授权了读写权限，未授权则请求
     */
    private void checkStoragePer() {
        // Casts the shared context to Activity, so it requires an Activity context. Below API 23
        // hasStoragePermissions is always true, so nothing is requested.
        if (!hasStoragePermissions()) {
            // 请求读写文件的权限
            String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            ((Activity) context).requestPermissions(perms, REQUEST_CODE_PERMISSION_STORAGE);
        }
    }

    /**
     * 判断文件读写权限
     */
    private boolean hasStoragePermissions() {
        boolean result = true;
        // Runtime permissions start at API 23, so earlier versions count as granted. From then on,
        // only the read permission decides the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = true;
        } else {
            result = context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * 获取悬浮窗权限
     *
     * @param activity
     */
    private void requestSettingCanDrawOverlays(Activity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 26 the settings screen opens without a package Uri; on API 23 to 25 it targets
        // this package; below 23 nothing happens. Results come back under
        // REQUEST_DIALOG_PERMISSION.
        if (sdkInt >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_DIALOG_PERMISSION);
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_DIALOG_PERMISSION);

        }
    }
}
