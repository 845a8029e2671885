/*
 * A FrameLayout that stacks a full-size ViewPager with a row of dot ImageViews along its bottom
 * and advances the pager on a timer. setAdapter installs the adapter, then initViewPager resets
 * the position, registers the page listener and rebuilds the dots. play posts a runnable that
 * moves the pager after time ms; when the scroll settles to idle, the listener re-posts it, so
 * ticks continue while the view is attached. In recycle mode the adapter is read as having one
 * extra wrap page at each end. The listener maps those ends back to real pages, and dot i stands
 * for pager position i+1. The timer, the listener and the dots share currentIndex, oldPosition and
 * views.
 */
package pay.merchant.aibuybuy.cn.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class AutoScrollViewPager<T extends PagerAdapter> extends FrameLayout {
    private Context mContext;

    private ViewPager viewPager;
    private PagerAdapter mAdapter;
    private LinearLayout mLinearLayout;
    private ViewPagerScroller mPagerScroller;

    private int dotResId;//指示点的资源图片
    private int pageMargin = 0;
    /**
     * Index into views of the dot that is selected, not a pager position.
     */
    private int oldPosition = 0;
    /**
     * Pager position of the current page; 1 is the first real page when recycle mode is on.
     */
    private int currentIndex = 1;
    /**
     * Delay in milliseconds between auto-scroll ticks.
     */
    private long time = 3000;
    private boolean autoPlay = true;
    private boolean isRecycle = true;//是否开启无限循环

    private ArrayList<ImageView> views;

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mContext = getContext();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setClipChildren(false);
        pageMargin = 0;

        viewPager = new ViewPager(mContext);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Both margins are zero while pageMargin stays 0 as set above.
        layoutParams.leftMargin = pageMargin * 2;
        layoutParams.rightMargin = pageMargin * 2;
        viewPager.setLayoutParams(layoutParams);

        // Swaps the pager's internal scroller so that page changes animate over the scroller's own
        // fixed duration.
        mPagerScroller = new ViewPagerScroller(mContext);
        mPagerScroller.initViewPagerScroll(viewPager);
        addView(viewPager);

        mLinearLayout = new LinearLayout(mContext);
        LayoutParams indicatorLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.gravity = Gravity.BOTTOM;
        mLinearLayout.setGravity(Gravity.CENTER);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Added after the pager, so the dot row draws over the bottom of the pages.
        addView(mLinearLayout, indicatorLayoutParams);

        views = new ArrayList<>();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticks run only while the view is attached; detaching removes any pending tick.
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancel();
    }

    /**
     * Created with no explicit Looper, so it uses the looper of the thread that builds the view;
     * the runnable is posted to this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            play();
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Smooth-scrolls one page forward, then waits: the next tick is posted only when
            // onPageScrollStateChanged reaches idle and calls play.
            viewPager.setCurrentItem(++currentIndex);
        }
    };

    private void initViewPager() {
        try {
            // With no adapter set there is nothing to position, so the pager and dots stay as they
            // are.
            if (null == mAdapter || null == viewPager) {
                return;
            }
            oldPosition = 0;
            if (isRecycle) {
                currentIndex = 1;
            } else {
                currentIndex = 0;
            }
            viewPager.setCurrentItem(currentIndex);
            viewPager.setOffscreenPageLimit(1);
            viewPager.setPageMargin(pageMargin);
            // Without this, each setAdapter call would add another listener and every page change
            // would be handled more than once.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (isRecycle) {
                        // Wrap pages map to their mirrored real pages. With 3 real pages the count
                        // is 5: position 0 maps to 3, position 4 maps to 1, and positions 1 to 3
                        // stay the same.
                        if (position == 0) {
                            currentIndex = mAdapter.getCount() - 2;
                        } else if (position == mAdapter.getCount() - 1) {
                            currentIndex = 1;
                        } else {
                            currentIndex = position;
                        }
                    } else {
                        currentIndex = position;
                    }
                    if (null != views && views.size() > 0) {
                        // Clears the dot selected before, then selects the dot for the new page;
                        // the list is empty when the adapter has no real pages.
                        views.get(oldPosition).setSelected(false);
                        if (isRecycle) {
                            views.get(currentIndex - 1).setSelected(true);
                        } else {
                            views.get(currentIndex).setSelected(true);
                        }
                    }
                    if (isRecycle) {
                        oldPosition = currentIndex - 1;
                    } else {
                        oldPosition = currentIndex;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Once the scroll settles, jumps without animation to currentIndex; after a
                    // wrap page this lands on the matching real page. Then the next tick is
                    // scheduled.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // 非拖动状态加入自动滚动
                        viewPager.setCurrentItem(currentIndex, false);
                        play();
                    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        // 拖动状态去掉自动滚动
                        cancel();
                    }
                }
            });
            // Builds the dots only after currentIndex is reset, so the first dot lines up with the
            // start position.
            setIndicatorDot();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any pending runnable before posting, so at most one tick is queued however often
     * play runs. With autoPlay off it only removes.
     */
    public void play() {
        if (autoPlay) {
            try {
                handler.removeCallbacks(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(runnable, time);
        } else {
            try {
                handler.removeCallbacks(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates one dot per real page: count - 2 in recycle mode, count otherwise. A size of zero
     * or less leaves views empty. dotResId is read here, so setIndicatorDotBack must come before
     * setAdapter for the dots to use it.
     */
    private void setIndicatorDot() {
        if (null != views) {
            views.clear();
        } else {
            views = new ArrayList<>();
        }
        if (null != mLinearLayout) {
            try {
                mLinearLayout.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int size;
        if (isRecycle) {
            size = mAdapter.getCount() - 2;
        } else {
            size = mAdapter.getCount();
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(dotResId);
                if (i == 0) {
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }
                // Sizes and margins are raw pixels, so the dots look smaller on denser screens.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
                layoutParams.rightMargin = 10;
                layoutParams.bottomMargin = 20;
                imageView.setLayoutParams(layoutParams);
                mLinearLayout.addView(imageView);
                views.add(imageView);
            }
        }
        if (null != views && views.size() > 0){
            // Matches oldPosition, which was reset to 0, so the next page change clears this dot.
            views.get(0).setSelected(true);
        }
    }

    public void setIndicatorDotBack(int indicatorDotBack) {
        this.dotResId = indicatorDotBack;
    }

    /**
     * setIsRecycle must be called before this, because initViewPager reads isRecycle to choose the
     * start index and the dot count. If the view is not attached yet, onAttachedToWindow starts
     * the timer later.
     */
    public void setAdapter(T adapter) {
        this.mAdapter = adapter;
        viewPager.setAdapter(this.mAdapter);
        initViewPager();
        if (isAttachedToWindow()) {
            play();
        }
    }

    /**
     * Setting true posts nothing by itself; ticks begin at the next play call.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!this.autoPlay) {
            cancel();
        }
    }

    /**
     * Turning recycle off also stops auto-play; turning it back on does not restart auto-play.
     */
    public void setIsRecycle(boolean isRecycle) {
        this.isRecycle = isRecycle;
        if (!this.isRecycle) {
            setAutoPlay(false);
        }
    }
}
