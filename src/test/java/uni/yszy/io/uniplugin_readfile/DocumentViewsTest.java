/*
 * Drives the document display screen, the ReadDocView component and TypeUtils under Robolectric
 * with native graphics, so watermark text is actually rendered into bitmaps and measured by
 * counting pixels of one colour. Documents are real files written to the cache directory. The main
 * looper is advanced explicitly with idle, and setUp clears the X5 loaded flag so each test begins
 * with X5 not loaded.
 */
package uni.yszy.io.uniplugin_readfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uni.yszy.io.uniplugin_readfile.HostExample.createComponent;
import static uni.yszy.io.uniplugin_readfile.HostExample.idle;
import static uni.yszy.io.uniplugin_readfile.HostExample.newDocument;
import static uni.yszy.io.uniplugin_readfile.HostExample.setProp;
import static uni.yszy.io.uniplugin_readfile.HostExample.shownDocument;
import static uni.yszy.io.uniplugin_readfile.HostExample.startApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uni.yszy.io.uniplugin_readfile.activity.DocDisplayActivity;
import uni.yszy.io.uniplugin_readfile.customizeView.WatermarkView;
import uni.yszy.io.uniplugin_readfile.util.TypeUtils;

/** Jobs 1, 5 and 9: X5 at the host's start, the display screen, the ReadDocView component and its watermark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentViewsTest {
    /**
     * Toast text expected when the path names no file.
     */
    private static final String MISSING = "\u6587\u6863\u4e0d\u5b58\u5728!";
    /**
     * Toast text expected when the file exists but its type is refused, as for picture.png or a
     * name without an extension.
     */
    private static final String UNSUPPORTED = "\u4e0d\u652f\u6301\u6d4f\u89c8\u7684\u7c7b\u578b!";

    private Activity activity;

    @Before
    public void setUp() {
        // QbSdk keeps the loaded flag in a static field, so without this reset hostStartLoadsX5
        // could already see true before idling.
        QbSdk.reset(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** How many pixels of the view, drawn at 400 x 400, have exactly this colour. */
    private static int ink(View view, int color) {
        // The view is measured and laid out here rather than in a window, so detached views work
        // too. Pixels must match the ARGB value exactly, so blended edge pixels are not counted;
        // counts are compared with each other or with zero, never with fixed areas.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        int count = 0;
        for (int pixel : pixels) {
            if (pixel == color) count++;
        }
        return count;
    }

    /**
     * Passes the same three extras that FileReadModule puts on its intent, and runs the activity
     * through create, start, resume and visible.
     */
    private static ActivityController<DocDisplayActivity> display(String docPath, String navBar, String waterMark) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocDisplayActivity.class)
                .putExtra("docPath", docPath).putExtra("navBar", navBar).putExtra("waterMark", waterMark);
        return Robolectric.buildActivity(DocDisplayActivity.class, intent).setup();
    }

    @Test
    public void hostStartLoadsX5() throws Exception {
        // X5 counts as loaded only after the posted init runs on the main looper, which is why the
        // assertion before idle(0) expects false.
        startApp(RuntimeEnvironment.getApplication());
        assertFalse(QbSdk.canLoadX5(activity));
        idle(0);
        assertTrue(QbSdk.canLoadX5(activity));
    }

    @Test
    public void displayScreenShowsBarDocumentAndWatermark() throws Exception {
        ActivityController<DocDisplayActivity> controller = display(newDocument("report.docx"),
                "{\"title\":\"Report\",\"textcolor\":\"#FFFFFF\",\"bgcolor\":\"#1565C0\"}",
                "{\"text\":\"Internal\",\"textcolor\":\"#FF0000\",\"textsize\":\"20\"}");
        DocDisplayActivity screen = controller.get();
        ViewGroup container = screen.findViewById(R.id.doc_container);
        // starting the screen idles the main looper, so X5 has loaded and the dialog is gone
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // shownDocument reads the file name the reader shows, so report.docx confirms the path
        // travelled from the intent to the reader.
        assertEquals("report.docx", shownDocument(container));

        TextView title = screen.findViewById(R.id.nav_title);
        assertEquals("Report", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) screen.findViewById(R.id.nav_bar).getBackground()).getColor());
        // Any red pixel proves the watermark JSON's textcolor was applied; the exact count is not
        // fixed.
        assertTrue(ink(screen.findViewById(R.id.water_mark), Color.RED) > 0);

        // Views stay readable after destroy: the reader is empty, and the back button still runs
        // its listener, which marks the activity as finishing.
        controller.destroy();
        assertEquals("", shownDocument(container));
        screen.findViewById(R.id.nav_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void displayScreenWithoutBarAndWithAMissingFile() {
        // Empty navBar and waterMark extras take the hidden-bar branch, and the path names no
        // file, so the missing-file toast is expected.
        DocDisplayActivity screen = display("/sdcard/none.pdf", "", "").get();
        idle(0);
        assertEquals(View.GONE, screen.findViewById(R.id.nav_bar).getVisibility());
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void displayScreenWarnsWhenTheAppGoesToTheBackground() throws Exception {
        ActivityController<DocDisplayActivity> controller = display(newDocument("a.txt"), "", "");
        // A pause cancelled by a resume must leave no toast even after 300 ms of real time plus an
        // idle, while a pause left standing must produce the background warning.
        controller.pause().resume();
        Thread.sleep(300);
        idle(0);
        assertNull(ShadowToast.getLatestToast());

        controller.pause();
        Thread.sleep(300);
        idle(0);
        assertEquals("青禾银行移动办公切换至后台运行", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readDocViewOpensTheDocumentFromItsProps() throws Exception {
        ReadDocView component = createComponent(activity);
        RelativeLayout hostView = component.initComponentHostView(activity);
        setProp(component, "docPath", newDocument("sheet.xlsx"));
        // Setting docPath shows a dialog straight away; the document appears only after the looper
        // idles.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(0);
        assertEquals("sheet.xlsx", shownDocument(hostView));

        // ShadowToast.reset between the two refusals makes the second assertion prove a new toast
        // rather than reuse the first.
        component.setPath(newDocument("picture.png"));
        assertEquals(UNSUPPORTED, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        component.setPath(newDocument("notes"));
        assertEquals(UNSUPPORTED, ShadowToast.getTextOfLatestToast());
        // A supported extension on a path with no file gives the missing-file toast instead.
        component.setPath("/sdcard/none.doc");
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());

        component.destroy();
        assertEquals("", shownDocument(hostView));
    }

    @Test
    public void readDocViewDrawsTheWatermarkWithItsProps() throws Exception {
        ReadDocView plain = createComponent(activity);
        RelativeLayout plainView = plain.initComponentHostView(activity);
        setProp(plain, "waterMaskText", "Internal");
        setProp(plain, "waterMaskSubText", "Alice");
        setProp(plain, "waterMaskTextColor", "#FF0000");
        ReadDocView large = createComponent(activity);
        RelativeLayout largeView = large.initComponentHostView(activity);
        setProp(large, "waterMaskText", "Internal");
        setProp(large, "waterMaskSubText", "Alice");
        setProp(large, "waterMaskTextColor", "#FF0000");
        setProp(large, "waterMaskTextSize", "30");
        // plain and large differ only in waterMaskTextSize, so more red pixels in large shows that
        // the size prop enlarges the drawn text.
        assertTrue(ink(largeView, Color.RED) > ink(plainView, Color.RED));

        // Props are set in a different order and without subtext, yet the watermark still draws.
        ReadDocView single = createComponent(activity);
        RelativeLayout singleView = single.initComponentHostView(activity);
        setProp(single, "waterMaskTextSize", "30");
        setProp(single, "waterMaskTextColor", "#FF0000");
        setProp(single, "waterMaskText", "W");
        assertTrue(ink(singleView, Color.RED) > 0);
        // laid out and drawn before any show or setter: nothing to draw, no crash
        assertEquals(0, ink(new WatermarkView(activity), Color.RED));
    }

    @Test
    public void typeUtilsFallBackOnEmptyOrUnreadableText() {
        // The default wins only for empty, null or unparsable input: Color.parseColor does not
        // know "reddish", and Float.parseFloat rejects the "px" suffix in "16px".
        assertEquals(Color.RED, TypeUtils.getColor("#FF0000", Color.BLUE));
        assertEquals(Color.BLUE, TypeUtils.getColor("", Color.BLUE));
        assertEquals(Color.BLUE, TypeUtils.getColor("reddish", Color.BLUE));
        assertEquals(16f, TypeUtils.getNumber("16", 12f), 0f);
        assertEquals(12f, TypeUtils.getNumber(null, 12f), 0f);
        assertEquals(12f, TypeUtils.getNumber("16px", 12f), 0f);
    }
}
