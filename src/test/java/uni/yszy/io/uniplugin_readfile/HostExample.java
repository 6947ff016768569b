/*
 * Every helper resolves classes through the _dp_nativeplugin.android section of package.json, so
 * the tests fail whenever the manifest and the code disagree. Modules get a UniSDKInstance on the
 * given context, and components get null parent and data. Props are set through their annotated
 * setters. Time moves only when idle advances the main looper, and started intents are read back
 * from the application's shadow queue.
 */
package uni.yszy.io.uniplugin_readfile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The example host: plays the uni-app host's part under Robolectric. It reads package.json, creates
 * the classes it names, calls the hook, hands the module an instance on an Activity and calls its JS
 * methods, creates the component and sets its props, and sends WPS's broadcasts where WPS would.
 * Run it with {@code mvn -q test -Dtest=HostExample}; the tests join the plug-in through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * package.json is read relative to the working directory, so tests must run from the project
     * root; a missing file or section throws.
     */
    static JSONObject androidPlugins() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("package.json")), "UTF-8");
        return JSON.parseObject(json).getJSONObject("_dp_nativeplugin").getJSONObject("android");
    }

    static Class<?> pluginClass(String type) throws Exception {
        // Returns the class of the first plugin entry whose type matches, such as module or
        // component; if none matches, it throws IllegalStateException.
        for (Object plugin : androidPlugins().getJSONArray("plugins")) {
            if (type.equals(((JSONObject) plugin).getString("type"))) {
                return Class.forName(((JSONObject) plugin).getString("class"));
            }
        }
        throw new IllegalStateException("no " + type + " in package.json");
    }

    /** The host's start: creates the hooksClass and calls it. */
    static void startApp(Application application) throws Exception {
        // onCreate and onSubProcessCreate both run on the same Application, so the hook's work for
        // either process is exercised.
        UniAppHookProxy hook = (UniAppHookProxy) Class.forName(androidPlugins().getString("hooksClass"))
                .getDeclaredConstructor().newInstance();
        hook.onCreate(application);
        hook.onSubProcessCreate(application);
    }

    static FileReadModule createModule(Context context) throws Exception {
        // The instance is set directly after construction, and its context decides behaviour:
        // checkWps gives false when that context is the Application.
        UniModule module = (UniModule) pluginClass("module").getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(context);
        return (FileReadModule) module;
    }

    static ReadDocView createComponent(Context context) throws Exception {
        // Uses the three-argument constructor the host uses, passing null for the parent container
        // and the component data.
        return (ReadDocView) pluginClass("component")
                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(new UniSDKInstance(context), null, null);
    }

    /** Sets a component prop the way the host does: by its UniComponentProp name. */
    static void setProp(Object component, String name, String value) throws Exception {
        // Every public method, inherited ones included, is scanned. Each one annotated with the
        // name is invoked with the String value, so the setter must take a single String.
        for (Method method : component.getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(component, value);
            }
        }
    }

    static void idle(long millis) {
        // Advances the main looper clock by exactly this amount and runs everything that falls
        // due; 0 runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String newDocument(String name) throws Exception {
        // Writes a small file with the given name in the cache directory, replacing any earlier
        // one, so extension and existence checks see a real file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), "document".getBytes("UTF-8"));
        return file.getPath();
    }

    static void installWps() {
        PackageInfo wps = new PackageInfo();
        // Registers the first package of the WPS list, which is enough for Util to find WPS.
        wps.packageName = "cn.wps.moffice_eng";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wps);
    }

    static Intent nextStarted() {
        // Takes the oldest started-activity intent not yet read, or null when none is left, so
        // each call sees the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The host, i.e. Android, starts the screen that an intent names. */
    static Activity launch(Intent intent) throws Exception {
        // Passing the intent hands the activity the extras exactly as the module put them.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** What the reader in this view group shows: the opened file's name, or "" when none. */
    static CharSequence shownDocument(ViewGroup parent) {
        // Only the first TbsReaderView child counts. Its first child is read as a TextView holding
        // the file name, and an empty reader or a missing reader both give "".
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof TbsReaderView) {
                TbsReaderView reader = (TbsReaderView) parent.getChildAt(i);
                return reader.getChildCount() == 0 ? "" : ((TextView) reader.getChildAt(0)).getText();
            }
        }
        return "";
    }

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The printed numbers label features rather than run order: 8 runs before 6 because
        // storage is requested and then granted before WPS is opened.
        startApp(application);
        idle(0);
        System.out.println("1 host start: X5 loaded = " + QbSdk.canLoadX5(application));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileReadModule module = createModule(activity);
        System.out.println("2 checkWps() without WPS = " + module.checkWps());
        installWps();
        System.out.println("2 checkWps() with WPS = " + module.checkWps());
        module.goDownloadWPS();
        System.out.println("3 goDownloadWPS() started " + nextStarted());

        String doc = newDocument("report.docx");
        // #33FF0000 includes an alpha byte, which Color.parseColor accepts in #AARRGGBB form.
        module.openDocument(doc, JSON.parseObject("{navBar:{title:'Report',textcolor:'#FFFFFF',bgcolor:'#1565C0'},"
                + "waterMark:{text:'Internal',subtext:'Alice',textcolor:'#33FF0000',textsize:'16'}}"));
        Intent display = nextStarted();
        System.out.println("4 openDocument() started " + display + " " + display.getExtras());
        Activity screen = launch(display);
        idle(0);
        System.out.println("5 the screen shows the bar " + ((TextView) screen.findViewById(R.id.nav_title)).getText()
                + " and the document " + shownDocument(screen.findViewById(R.id.doc_container)));

        module.onActivityResume();
        System.out.println("8 onActivityResume() asked for " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Both permissions are granted only after the resume request, so the WPS call below gets
        // past them.
        shadowOf(application).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        ShadowSettings.setCanDrawOverlays(true);
        module.openLocalWithWps(doc, true, data -> System.out.println("6 WPS answered " + data));
        idle(500);
        Intent wps = nextStarted();
        System.out.println("6 openLocalWithWps() started " + wps + " " + wps.getExtras());
        // Exactly 2500 ms after the save broadcast, the first callback prints the saved path.
        application.sendBroadcast(new Intent("cn.wps.moffice.file.save").putExtra("SavePath", doc));
        idle(2500);
        module.openRemoteWithWps("https://host.test/a.xlsx", false, data -> System.out.println("7 WPS answered " + data));
        idle(500);
        System.out.println("7 openRemoteWithWps() started " + nextStarted());
        // The close answers the remote open within 1000 ms, before destroy unregisters the module.
        application.sendBroadcast(new Intent("cn.wps.moffice.file.close"));
        idle(1000);
        module.onActivityDestroy();

        ReadDocView component = createComponent(activity);
        RelativeLayout hostView = component.initComponentHostView(activity);
        setProp(component, "waterMaskText", "Internal");
        setProp(component, "waterMaskTextColor", "#33FF0000");
        setProp(component, "waterMaskTextSize", "20");
        setProp(component, "docPath", doc);
        idle(0);
        System.out.println("9 ReadDocView shows the document " + shownDocument(hostView));
        component.setPath(newDocument("picture.png"));
        System.out.println("9 setPath(picture.png) toast: " + ShadowToast.getTextOfLatestToast());
        component.destroy();
        // getAppBasePath is static and takes any Context, here the activity.
        System.out.println("10 getAppBasePath() = " + FileReadModule.getAppBasePath(activity));
    }
}
