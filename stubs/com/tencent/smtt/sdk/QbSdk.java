// Stand-in for the X5 engine's QbSdk: X5 can't be had here, so its core counts as loaded once
// initX5Environment has run its callback on the main looper.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class QbSdk {
    private static boolean loaded;
    private static boolean downloadWithoutWifi;
    private static Map<String, Object> settings;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static boolean canLoadX5(Context context) {
        return loaded;
    }

    public static void reset(Context context) {
        loaded = false;
    }

    public static void setDownloadWithoutWifi(boolean allowed) {
        downloadWithoutWifi = allowed;
    }

    public static void initTbsSettings(Map<String, Object> map) {
        settings = map;
    }

    /**
     * Always reports an X5 core. The real SDK can report false, e.g. when it falls back to the
     * system WebView.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onCoreInitFinished();
                callback.onViewInitFinished(true);
            }
        });
    }
}
