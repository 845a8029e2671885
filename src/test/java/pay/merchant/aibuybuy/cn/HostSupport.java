/*
 * Helpers shared by the Robolectric tests. freshStart clears two static fields the app keeps,
 * await polls a condition while running main-looper tasks, and frames moves the looper's clock
 * forward in 16 ms steps, drawing after each step. Tests call freshStart before building
 * activities, so each start reads its state anew.
 */
package pay.merchant.aibuybuy.cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pay.merchant.aibuybuy.cn.request.NetworkUtil;
import pay.merchant.aibuybuy.cn.tools.SharedPreferencesTool;

/** The host's part in the tests: a fresh app state, and waiting for Volley's answers. */
public class HostSupport {

    /** Robolectric keeps static fields from one test to the next; a phone starts without them. */
    public static void freshStart() throws Exception {
        // Both fields are private statics, reached by reflection and set to null; values already
        // saved in preferences stay, and only the cached objects are dropped.
        for (Field field : new Field[] {SharedPreferencesTool.class.getDeclaredField("sPreferences"),
                NetworkUtil.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Volley answers on the main looper: idle it until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The wait is capped at 15 s; the 10 ms sleep gives Volley's threads time to work, and
        // idle runs whatever they have posted to the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets time pass as on a phone, which draws a frame every 16 ms. Robolectric draws none, and a
     * ViewPager's scroll moves on only when it is drawn.
     */
    public static void frames(View root, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // For 1000 ms the steps start at 0, 16, and so on up to 992, which makes 63 frames and
        // 1008 ms of looper time.
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
