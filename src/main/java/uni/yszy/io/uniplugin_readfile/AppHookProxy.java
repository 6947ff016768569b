/*
 * Prepares the X5 web core whenever the uni-app host creates its main process or a sub-process.
 * Both hooks call the same init, which resets the core and allows downloads off WiFi when it
 * cannot load, applies loader settings, then starts X5 initialization with a callback that does
 * nothing.
 */
package uni.yszy.io.uniplugin_readfile;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;

import io.dcloud.feature.uniapp.UniAppHookProxy;

import java.util.HashMap;

public class AppHookProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        init(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {
        init(application);
    }

    private void init(Application application) {
        // The reset and download setup run only when the core is not yet loadable.
        if (!QbSdk.canLoadX5(application)) {
            QbSdk.reset(application);
            QbSdk.setDownloadWithoutWifi(true);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(application, cb);
    }
}
