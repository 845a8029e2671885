/*
 * Tests AutoScrollViewPager, whose first child is its ViewPager and whose second is the dot row,
 * using plain ImageViews passed in through MainPageAdapter. Time passes through
 * HostSupport.frames, because the scroll only moves forward when the window is drawn. Five pages
 * is the shape MainActivity makes for three images, so three dots show. The dots helper writes the
 * row as a string, with * for the selected dot and o for each other dot.
 */
package pay.merchant.aibuybuy.cn.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pay.merchant.aibuybuy.cn.HostSupport;
import pay.merchant.aibuybuy.cn.R;

/** The banner's rules, with three images as MainActivity gives them. */
@RunWith(RobolectricTestRunner.class)
public class AutoScrollViewPagerTest {
    private Activity activity;
    private AutoScrollViewPager<MainPageAdapter<ImageView>> banner;
    private ViewPager pager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new AutoScrollViewPager<>(activity);
        activity.setContentView(banner);
        pager = (ViewPager) banner.getChildAt(0);
        // The dot drawable is set before any adapter, in the same order MainActivity uses.
        banner.setIndicatorDotBack(R.drawable.dot_selector);
    }

    private void setPages(int count) {
        ImageView[] views = new ImageView[count];
        for (int i = 0; i < count; i++) {
            views[i] = new ImageView(activity);
        }
        banner.setAdapter(new MainPageAdapter<>(views));
    }

    private String dots() {
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < dots.getChildCount(); i++) {
            shown.append(dots.getChildAt(i).isSelected() ? '*' : 'o');
        }
        return shown.toString();
    }

    private void frames(long millis) {
        HostSupport.frames(activity.getWindow().getDecorView(), millis);
    }

    @Test
    public void turnsEveryThreeSecondsInTheScrollersTimeAndWrapsWithTheDot() {
        setPages(5);
        // Slot 0 records when the scroll starts settling and slot 1 when any other state follows,
        // so their difference is how long the turn took.
        final long[] settling = new long[2];
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                settling[state == ViewPager.SCROLL_STATE_SETTLING ? 0 : 1] = SystemClock.uptimeMillis();
            }
        });
        assertEquals("*oo", dots());
        // There is no turn before 3 s: at 2900 ms the pager is still on page 1, and by 3400 ms it
        // is on page 2 with the second dot selected.
        frames(2900);
        assertEquals(1, pager.getCurrentItem());
        frames(500);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("o*o", dots());
        long took = settling[1] - settling[0];
        // One turn must take at least 300 ms and less than 400 ms of uptime.
        assertTrue("took " + took, took >= 300 && took < 400);

        frames(3400);
        assertEquals("oo*", dots());
        // This turn leaves page 3 for the last page, which MainActivity fills with the first image
        // again, and the pager must end on page 1 with the first dot selected.
        frames(3400);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("*oo", dots());
    }

    @Test
    public void turnsWhenThePagesComeAfterTheFirstTick() {
        // Ticks pass while there is no adapter, and once pages arrive the turns must still start.
        frames(3500);
        setPages(5);
        frames(3500);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void draggingPausesTheTurns() {
        setPages(5);
        frames(1000);
        // While a fake drag holds the pager it doesn't turn for 4 s, and after the drag ends one
        // turn comes within 3.5 s.
        pager.beginFakeDrag();
        frames(4000);
        assertEquals(1, pager.getCurrentItem());
        pager.endFakeDrag();
        frames(3500);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void autoPlayOffStopsTheTurns() {
        setPages(5);
        // With auto play off, the pager stays on page 1 past the 3 s mark.
        banner.setAutoPlay(false);
        frames(4000);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withoutRecycleEveryPageIsRealAndNothingTurns() {
        // Without recycling, and set before the adapter, the 3 pages are all real: 3 dots, a start
        // at page 0, no turns, and the dot follows a page set by hand.
        banner.setIsRecycle(false);
        setPages(3);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("*oo", dots());
        frames(4000);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("oo*", dots());
    }
}
