/*
 * Opens a full-screen WebView on one of two fixed NetworkUtil pages, taking the page and the
 * window title from the launching intent's extras.
 */
package pay.merchant.aibuybuy.cn;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import pay.merchant.aibuybuy.cn.request.NetworkUtil;

/**
 * Shows the page named by the extra webType (1 user agreement, 2 privacy policy) under the title
 * webTitle.
 */
public class WebView2Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("webTitle"));
        WebView webView = new WebView(this);
        setContentView(webView);
        // A missing webType reads as 1, and every value other than 2 loads the agreement URL.
        webView.loadUrl(getIntent().getIntExtra("webType", 1) == 2 ? NetworkUtil.PRIVACY_URL : NetworkUtil.AGREEMENT_URL);
    }
}
