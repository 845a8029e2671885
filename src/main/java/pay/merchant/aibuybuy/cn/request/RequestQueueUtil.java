/*
 * Hands every caller the same Volley queue; the first call builds and starts it under the class
 * lock, so two threads can't build two.
 */
package pay.merchant.aibuybuy.cn.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one started Volley queue of the app, made from the application context.
 */
public class RequestQueueUtil {
    private static RequestQueue mRequestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            // Using the application context keeps the queue from holding on to whichever activity
            // asked first.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }
}
