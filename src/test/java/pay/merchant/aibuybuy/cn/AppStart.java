/*
 * Runs the app under Robolectric to look at it rather than to check it. It starts MerchantServer
 * on port 443 with the banner image folder, builds MainActivity through its full lifecycle, and
 * waits for the first banner bitmap. It then steps twelve seconds of frames, reading the current
 * page and the selected dot after each second. Finally it draws the window, plus the dialog when
 * it is showing, into one bitmap.
 */
package pay.merchant.aibuybuy.cn;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import merchantserver.MerchantServer;

/**
 * Starts the app here, where Robolectric is its host: the merchant server's stand-in, then
 * MainActivity. Prints what the screen shows as the banner turns, and saves the screen as
 * target/screen.png. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // This is the same image folder the tests use, so the page and dot counts match theirs.
        MerchantServer.start(443, new File("stubs/banner"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("privacy dialog showing: " + (dialog != null && dialog.isShowing()));

        ViewGroup banner = activity.findViewById(R.id.banner);
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        // Ready means the adapter is set and the pager's first child already holds a bitmap from
        // its image request.
        HostSupport.await(() -> pager.getAdapter() != null && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        System.out.println("banner: " + pager.getAdapter().getCount() + " pages, " + dots.getChildCount() + " dots");

        View screen = activity.getWindow().getDecorView();
        for (int second = 1; second <= 12; second++) {
            HostSupport.frames(screen, 1000);
            // The value stays -1 when no dot is selected.
            int selected = -1;
            for (int i = 0; i < dots.getChildCount(); i++) {
                if (dots.getChildAt(i).isSelected()) {
                    selected = i;
                }
            }
            System.out.println(second + " s: page " + pager.getCurrentItem() + ", selected dot " + selected);
        }

        // The bitmap is the size of the activity's window, which was laid out during setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // The dialog lives in its own window, so drawing the activity's decor view leaves it out.
        // It is drawn on top, centred, after a black wash at alpha 96 of 255.
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as " + file);
    }
}
