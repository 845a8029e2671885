/*
 * A PagerAdapter whose pages are the elements of a view array. Each page is added to the container
 * when created and removed when destroyed. The view itself serves as the page key.
 */
package pay.merchant.aibuybuy.cn.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class MainPageAdapter<T extends View> extends PagerAdapter {
    /**
     * Held by reference; setView only replaces the array and makes no notifyDataSetChanged call.
     */
    private T mImageViews[];
    private Activity activity;
    private int showMultiViewType;

    public MainPageAdapter(T mImageViews[]) {
        this.mImageViews = mImageViews;
    }

    public MainPageAdapter(Activity activity, T mImageViews[]) {
        this.activity = activity;
        this.mImageViews = mImageViews;
    }

    public void setView(T mImageViews[]) {
        this.mImageViews = mImageViews;
    }

    public void setShowMultiView(int showMultiViewType) {
        this.showMultiViewType = showMultiViewType;
    }

    @Override
    public int getCount() {
        // In AutoScrollViewPager's recycle mode this count includes the two wrap pages.
        return mImageViews.length;
    }


    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the same view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view can have only one parent, so each position needs its own view instance.
        container.addView(mImageViews[position]);
        return mImageViews[position];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps pages that already
        // exist.
        return super.getItemPosition(object);
    }

}
