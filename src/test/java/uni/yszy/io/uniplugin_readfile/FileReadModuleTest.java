/*
 * Exercises FileReadModule the way JS calls it: WPS detection and download, opening the display
 * screen, opening with WPS behind overlay and storage permissions, the WPS save and close
 * broadcasts, the storage request on resume, unregistering on destroy, and the app base path.
 * Started intents are taken one by one from the application's shadow queue with nextStarted. The
 * main looper is advanced by exact milliseconds, so the module's delays are pinned down to the
 * millisecond.
 */
package uni.yszy.io.uniplugin_readfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uni.yszy.io.uniplugin_readfile.HostExample.createModule;
import static uni.yszy.io.uniplugin_readfile.HostExample.idle;
import static uni.yszy.io.uniplugin_readfile.HostExample.installWps;
import static uni.yszy.io.uniplugin_readfile.HostExample.nextStarted;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 4, 6, 7, 8 and 10: what JS and the host call on FileReadModule. */
@RunWith(RobolectricTestRunner.class)
public class FileReadModuleTest {
    /**
     * Permission granted by allowWps and requested by onActivityResume when it is missing.
     */
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    private Application application;
    private Activity activity;
    private FileReadModule module;
    /**
     * Records each value the module passes to the JS callback, in arrival order.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = createModule(activity);
    }

    /**
     * Grants overlay drawing and storage reading, the state the WPS-opening tests need in order to
     * reach WPS itself.
     */
    private void allowWps() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(application).grantPermissions(READ);
    }

    @Test
    public void checkWpsTellsWhetherWpsIsInstalled() throws Exception {
        assertFalse(module.checkWps());
        installWps();
        assertTrue(module.checkWps());
        // A module built on the Application instead of an Activity reports false even with WPS
        // installed.
        assertFalse(createModule(application).checkWps());
    }

    @Test
    public void goDownloadWpsOpensTheWpsSite() {
        module.goDownloadWPS();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://platform.wps.cn", intent.getDataString());
    }

    @Test
    public void openDocumentStartsTheDisplayScreenWithItsOptions() {
        module.openDocument("/sdcard/a.pdf", JSON.parseObject("{navBar:{title:'T'}}"));
        Intent intent = nextStarted();
        assertEquals("uni.yszy.io.uniplugin_readfile.activity.DocDisplayActivity", intent.getComponent().getClassName());
        assertEquals("/sdcard/a.pdf", intent.getStringExtra("docPath"));
        assertEquals("T", JSON.parseObject(intent.getStringExtra("navBar")).getString("title"));
        // Options without a waterMark still produce the extra, as an empty string rather than a
        // missing one.
        assertEquals("", intent.getStringExtra("waterMark"));

        // An empty path starts nothing and shows a toast instead.
        module.openDocument("", new JSONObject());
        assertNull(nextStarted());
        assertEquals("\u6587\u6863\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutOverlayPermissionOpeningWithWpsAsksForIt() {
        module.openLocalWithWps("/sdcard/a.docx", true, answers::add);
        // Without overlay permission, the only intent started after the 500 ms delay is the
        // Settings overlay page, and WPS is not launched.
        idle(500);
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + application.getPackageName(), intent.getDataString());
        assertNull(nextStarted());
    }

    @Test
    public void openLocalWithWpsStartsWpsAndHandsItsSaveBack() throws Exception {
        allowWps();
        installWps();
        module.openLocalWithWps("/sdcard/a.docx", true, answers::add);
        // Idling 499 ms and then 1 ms pins the launch delay at exactly 500 ms after the call.
        idle(499);
        assertNull(nextStarted());
        idle(1);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only cn.wps.moffice_eng is installed, so it is the package chosen. The file URI below
        // comes from Uri.fromFile on the path.
        assertEquals("cn.wps.moffice_eng", intent.getComponent().getPackageName());
        assertEquals("cn.wps.moffice.documentmanager.PreStartActivity2", intent.getComponent().getClassName());
        assertEquals(Uri.parse("file:///sdcard/a.docx"), intent.getData());
        assertEquals("Normal", intent.getStringExtra("OpenMode"));
        assertTrue(intent.getBooleanExtra("SendSaveBroad", false));
        assertTrue(intent.getBooleanExtra("SendCloseBroad", false));
        assertEquals(application.getPackageName(), intent.getStringExtra("ThirdPackage"));

        // The saved path reaches the callback exactly 2500 ms after the save broadcast, with
        // canwrite echoing the flag given at open.
        application.sendBroadcast(new Intent("cn.wps.moffice.file.save").putExtra("SavePath", "/sdcard/b.docx"));
        idle(2499);
        assertTrue(answers.isEmpty());
        idle(1);
        assertEquals(JSON.parseObject("{canwrite:true,result:'/sdcard/b.docx'}"), answers.get(0));

        // A close that follows a save adds no second answer within 3000 ms.
        application.sendBroadcast(new Intent("cn.wps.moffice.file.close"));
        idle(3000);
        assertEquals(1, answers.size());
    }

    @Test
    public void openRemoteWithWpsOpensTheUrlReadOnlyAndHandsItsCloseBack() {
        allowWps();
        installWps();
        module.openRemoteWithWps("https://host.test/a.xlsx?v=1", false, answers::add);
        idle(500);
        Intent intent = nextStarted();
        assertEquals(Uri.parse("https://host.test/a.xlsx?v=1"), intent.getData());
        assertEquals("ReadOnly", intent.getStringExtra("OpenMode"));

        // A close with no save answers within 1000 ms with an empty result.
        application.sendBroadcast(new Intent("cn.wps.moffice.file.close"));
        idle(1000);
        assertEquals(JSON.parseObject("{canwrite:false,result:''}"), answers.get(0));
    }

    @Test
    public void whenWpsCannotStartTheCallbackAnswersEmpty() {
        allowWps();
        // With checkActivities on, startActivity throws for an intent that nothing resolves. WPS
        // is not installed here, so the launch fails and the callback gets an empty result at the
        // delay.
        shadowOf(application).checkActivities(true);
        module.openLocalWithWps("/sdcard/a.docx", true, answers::add);
        idle(500);
        assertEquals(JSON.parseObject("{canwrite:true,result:''}"), answers.get(0));
    }

    @Test
    public void resumeAsksForStorageOnlyWhenMissing() throws Exception {
        // Nothing is granted in setUp, so resume requests the permission from the module's
        // activity.
        module.onActivityResume();
        assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(application).grantPermissions(READ);
        // A fresh activity is used because the first one has already recorded a request.
        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        createModule(granted).onActivityResume();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void destroyStopsListeningToWps() {
        allowWps();
        installWps();
        module.openLocalWithWps("/sdcard/a.docx", true, answers::add);
        // Destroying right after the open call leaves the later close broadcast unanswered.
        module.onActivityDestroy();
        application.sendBroadcast(new Intent("cn.wps.moffice.file.close"));
        idle(1500);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void appBasePathNeedsMountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the path is the external storage root, then /android/data/, the
        // package name and a trailing slash. The removed state gives null.
        assertEquals(Environment.getExternalStorageDirectory() + "/android/data/" + application.getPackageName() + "/",
                FileReadModule.getAppBasePath(application));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(FileReadModule.getAppBasePath(application));
    }
}
