/*
 * Checks MainActivity's first start against MerchantServer on port 443, which serves the images in
 * stubs/banner. The tests cover the dialog, the banner's page and dot counts, the OK and cancel
 * buttons, and the two agreement links that start WebView2Activity. Each test runs freshStart,
 * starts a new server, and stops it afterwards, which leaves port 443 free for the next test.
 */
package pay.merchant.aibuybuy.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import merchantserver.MerchantServer;
import pay.merchant.aibuybuy.cn.request.NetworkUtil;
import pay.merchant.aibuybuy.cn.tools.SharedPreferencesTool;

/** The start: dialog, agreement pages and banner, against the merchant server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The number of files in this folder is the expected number of banner images.
     */
    private static final File IMAGES = new File("stubs/banner");
    private HttpsServer server;

    @Before
    public void setUp() throws Exception {
        // freshStart runs before any activity is built, so the app's statics hold no objects from
        // an earlier test.
        HostSupport.freshStart();
        server = MerchantServer.start(443, IMAGES);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void firstStartShowsPrivacyDialogOverLoadedBanner() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ViewGroup banner = activity.findViewById(R.id.banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        HostSupport.await(() -> pager.getAdapter() != null && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        int images = IMAGES.list().length;
        // Two extra pages wrap the images, so 3 images make 5 pages but only 3 dots, and the pager
        // starts on page 1, the first real image.
        assertEquals(images + 2, pager.getAdapter().getCount());
        assertEquals(images, ((ViewGroup) banner.getChildAt(1)).getChildCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void okSavesConsentAndNextStartShowsNoDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The click runs MainActivity's OK listener, which saves the flag and then dismisses the
        // dialog.
        dialog.findViewById(R.id.tv_privacy_server_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreferencesTool.getBoolean(activity, SharedPreferencesTool.PRIVACYSP, false));

        // freshStart drops only the cached objects, so the second start has to read the saved flag
        // back from preferences.
        HostSupport.freshStart();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The list of shown dialogs still holds only the first one, which means the second start
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelFinishesActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cancel button's handling is expected to finish the activity that showed the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_server_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each row gives the view to click, the title WebView2Activity should show, and the URL it
        // should load.
        Object[][] links = {{R.id.tv_user_service, "用户协议", NetworkUtil.AGREEMENT_URL},
                {R.id.tv_privacy_protect, "隐私政策", NetworkUtil.PRIVACY_URL}};
        for (Object[] link : links) {
            dialog.findViewById((Integer) link[0]).performClick();
            // In Robolectric a click only records the intent, so building WebView2Activity from
            // that intent shows what the intent carries.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            WebView2Activity page = Robolectric.buildActivity(WebView2Activity.class, intent).setup().get();
            assertEquals(link[1], page.getTitle());
            // setContentView(webView) makes the WebView the first child of the content frame.
            WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(link[2], shadowOf(webView).getLastLoadedUrl());
        }
    }
}
