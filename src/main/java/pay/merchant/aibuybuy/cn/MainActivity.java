/*
 * Builds the start screen: it shows the privacy dialog unless consent is already saved, and in the
 * same call asks NetworkUtil for the banner's image URLs. The dialog doesn't wait for anything, so
 * the banner loads underneath it. When the URL list arrives, showBanner makes one ImageView per
 * page and starts a Volley image request for each on the shared queue. It then hands the views to
 * the auto-scrolling pager.
 */
package pay.merchant.aibuybuy.cn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.List;

import pay.merchant.aibuybuy.cn.request.HttpCallBack;
import pay.merchant.aibuybuy.cn.request.NetworkUtil;
import pay.merchant.aibuybuy.cn.request.RequestQueueUtil;
import pay.merchant.aibuybuy.cn.request.RequestTag;
import pay.merchant.aibuybuy.cn.tools.AutoScrollViewPager;
import pay.merchant.aibuybuy.cn.tools.MainPageAdapter;
import pay.merchant.aibuybuy.cn.tools.SharedPreferencesTool;
import pay.merchant.aibuybuy.cn.tools.ViewTools;

/**
 * The launcher: the banner, and the privacy dialog until consent is saved.
 */
public class MainActivity extends Activity {
    private AutoScrollViewPager<MainPageAdapter<ImageView>> banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        banner = findViewById(R.id.banner);
        // The flag is read with false as its default, so a first start always shows the dialog;
        // only the OK listener writes true.
        if (!SharedPreferencesTool.getBoolean(this, SharedPreferencesTool.PRIVACYSP, false)) {
            ViewTools.getInstance().showPrivacyDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferencesTool.saveData(MainActivity.this, SharedPreferencesTool.PRIVACYSP, true);
                    ViewTools.getInstance().dismissPrivacyDialog();
                }
            });
        }
        // The request carries no params and uses the banner tag, which is the tag
        // NetworkUtil.cancel matches on.
        NetworkUtil.getInstance(this).getString(NetworkUtil.BANNER_IMG_URL, null, RequestTag.BANNER_IMG_URL_TAG, new HttpCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                showBanner(data);
            }

            @Override
            public void onFail(String errorMsg) {
            }
        });
    }

    /**
     * One view per page: the images, with the last one before them and the first one after them.
     */
    private void showBanner(List<String> urls) {
        int size = urls.size();
        // For 3 URLs this makes 5 views: the 3 images plus one extra page at each end.
        ImageView[] views = new ImageView[size + 2];
        for (int i = 0; i < views.length; i++) {
            final ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views[i] = imageView;
            // For 3 URLs, i runs 0 to 4 and (i + 2) % 3 gives 2, 0, 1, 2, 0. A max width and
            // height of 0 let Volley keep the bitmap at full size, and with no error listener an
            // image that fails leaves its page empty.
            RequestQueueUtil.getRequestQueue(this).add(new ImageRequest(urls.get((i + size - 1) % size), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    imageView.setImageBitmap(response);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null));
        }
        banner.setIndicatorDotBack(R.drawable.dot_selector);
        banner.setAdapter(new MainPageAdapter<>(views));
    }
}
