/*
 * Sends form, multipart and JSON requests through one shared Volley queue and turns each reply
 * into a typed callback. Every reply is first read as an HttpResult envelope: code 201 and other
 * non-zero codes are treated as failures, while code 0 has its data field written back to JSON and
 * decoded as the callback's type argument, which getTType finds. In the string-based methods, a
 * body that does not fit the envelope is tried as T directly. The singleton keeps the Activity
 * from the latest postFile or postString call in mContext, which supplies toast strings. Each
 * request carries a tag, and cancel(tag) runs once its reply or error has been handled.
 */
package pay.merchant.aibuybuy.cn.request;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pay.merchant.aibuybuy.cn.R;
import pay.merchant.aibuybuy.cn.tools.LogUtil;
import pay.merchant.aibuybuy.cn.tools.SharedPreferencesTool;

public class NetworkUtil {

    public static final boolean ISDEBUG = true;//是否测试环境

    public static final String BASE_URL = "https://biz.merchant-portal.example/pay/xm-provider/";

    public static final String BANNER_IMG_URL = "https://biz.merchant-portal.example/pay/xm-provider/banner/get";

    public static final String AGREEMENT_URL = "http://pay.merchant-portal.example/store/#/AgreementYh";
    public static final String PRIVACY_URL = "http://pay.merchant-portal.example/store/#/AgreementYs";
    public static final String WEB_URL = "https://pay.merchant-portal.example/store/#/Index";

    public static final int ZFB_CODE = 1000;//支付方式 1000支付宝支付

    /**
     * Static and created only once, from the Activity first passed to the constructor. Every
     * request from every method is added here, and cancel works on this queue.
     */
    private  static RequestQueue mRequestQueue;
    /**
     * Replaced by each postFile and postString call. getString and the error toasts of postFile
     * and postString read their strings through it, so they use the Activity from the latest such
     * call.
     */
    private  Activity mContext;

    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * With DEFAULT_BACKOFF_MULT of 1, the single retry gets a longer timeout: the first attempt
     * waits 10000 ms, the retry 10000 + 10000 × 1 = 20000 ms.
     */
    private static final int REQUEST_TIMEOUT_TIME = 10 * 1000; //超时时间
    private static final int RETRY_TIMES = 1;//重试次数
    /**
     * In postFile, getString and postGson, code 0 leads to onSuccess, code 201 (OTHER_LOGIN) to
     * onFail without a toast, and any other code to onFail plus a toast of the message.
     */
    private static final int SUC_CODE = 0 ;//成功code
    private static final int OTHER_LOGIN = 201;

    private String secret = "secret=YOUR_SECRET";//接口secret
    /**
     * One Gson instance reads the envelope, writes its data back to JSON text and decodes T from
     * that text.
     */
    private  Gson mGson = new Gson();
    private static NetworkUtil instance;

    /**
     * Runs only once, under getInstance's lock. The null check keeps the static queue from being
     * rebuilt.
     */
    private NetworkUtil(Activity context) {
        this.mContext = context;
        if(mRequestQueue == null ){
            mRequestQueue = RequestQueueUtil.getRequestQueue(context);
        }
    }

    /**
     * Double-checked creation. Only the first caller's Activity reaches the constructor, and later
     * calls return the same object whatever Activity they pass. After that, mContext changes only
     * through postFile or postString.
     */
    public static NetworkUtil getInstance(Activity context) {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil(context);
                }
            }
        }
        return instance;
    }
    /**
     * Uploads the files under fieldKey as a multipart request. The reply goes through the same
     * envelope handling as postString, except that failure callbacks are always on. Toasts show on
     * the passed context, and their text comes from mContext.
     */
    public <T> void postFile(final Activity context, String url, final int tag,String fieldKey, final List<File> values, final HttpCallBack<T> httpCallBack)  {
        mContext = context;

        MultipartRequest multipartRequest = new MultipartRequest(url, fieldKey, values, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // With no callback nothing is delivered, but cancel still runs, so other queued
                // requests with this tag are dropped as well.
                if (httpCallBack == null ) {
                    cancel(tag);
                    return;
                }
                // Computed before the try so that the fallback in the catch block can reuse it.
                // See getTType for the callback shape it requires.
                Type tType = getTType(httpCallBack.getClass());
                try
                {
                    LogUtil.d("NetworkUtil-postFile-"+tag,response);
                    // Gson returns null for an empty body. In that case no branch below runs and
                    // the caller gets no callback, only the final cancel.
                    HttpResult httpResult = mGson.fromJson(response, HttpResult.class);
                    if (httpResult != null) {
                        // Code 201 fails without a toast, unlike the other non-zero codes.
                        if(httpResult.getCode() == OTHER_LOGIN){
                            httpCallBack.onFail(httpResult.getMsg());

                        }else if (httpResult.getCode() != SUC_CODE) {
                            httpCallBack.onFail(httpResult.getMsg());
                            if(!TextUtils.isEmpty(httpResult.getMsg() )){
                                Toast.makeText(context,httpResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The data is written back to JSON text and then decoded as T. When T
                            // is String, that text itself is delivered, so object data {"id":5}
                            // arrives as the string {"id":5}.
                            String json = mGson.toJson(httpResult.getData());
                            if (tType == String.class) {
                                httpCallBack.onSuccess((T) json);
                            } else {
                                httpCallBack.onSuccess(mGson.fromJson(json, tType));
                            }
                        }
                    }
                }catch (Exception e){
                    // Reached when the body is not an HttpResult envelope or decoding T fails. The
                    // whole raw body is then offered as T, and an empty body or a second failure
                    // gives onFail("").
                    e.printStackTrace();
                    try
                    {
                        if (!TextUtils.isEmpty(response)) {
                            if (tType == String.class) {
                                httpCallBack.onSuccess((T) response);
                            } else {
                                httpCallBack.onSuccess(mGson.fromJson(response, tType));
                            }
                        } else {
                            httpCallBack.onFail("");
                        }
                    }catch (Exception e1){
                        e1.printStackTrace();
                        httpCallBack.onFail("");
                    }
                }

                // Runs on every path, failures included, so any other pending request sharing this
                // tag is cancelled too.
                cancel(tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d("NetworkUtil-onErrorResponse-"+tag,""+error.getMessage());
                error.printStackTrace();
                if (httpCallBack == null ) {
                    cancel(tag);
                    return;
                }
                // The "" prefix turns a null message into the text "null" rather than passing
                // null.
                httpCallBack.onFail("" + error.getMessage());

                // Connection errors show one toast text, and timeouts and server errors share the
                // other. Other Volley errors, such as ParseError, only reach onFail.
                if(error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toast.makeText(context, mContext.getString(R.string.connect_net_error), Toast.LENGTH_SHORT).show();
                }else if (error instanceof TimeoutError ||  error instanceof ServerError){
                    Toast.makeText(context, mContext.getString(R.string.connect_net_time_out), Toast.LENGTH_SHORT).show();
                }
                cancel(tag);

            }
        }) {

        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_TIME, RETRY_TIMES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        multipartRequest.setTag(tag);
        mRequestQueue.add(multipartRequest);
    }


    /**
     * Form POST with no fields. isSelfDisLoad is false, so failure codes and unreadable bodies
     * produce no onFail.
     */
    public <T> void postString(Activity context, String url, int tag, HttpCallBack<T> httpCallBack)  {
        postString(context, url, tag,null,false, httpCallBack);
    }

    /**
     * Form POST with fields and the same false isSelfDisLoad.
     */
    public <T> void postString(Activity context, String url, int tag, Map<String, String> params, HttpCallBack<T> httpCallBack)  {
        postString(context,url, tag, params,false, httpCallBack);
    }
    /**
     * isSelfDisLoad decides whether envelope failures (code 201 and other non-zero codes) and body
     * parse failures reach onFail. When it is false, the caller hears nothing in those cases apart
     * from a toast for a non-empty message. Network errors always reach onFail.
     */
    public <T> void postString(final Activity context, String url, final int tag, final Map<String, String> params,final boolean isSelfDisLoad, final HttpCallBack<T> httpCallBack)  {
        mContext = context;

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (httpCallBack == null ) {
                    cancel(tag);
                    return;
                }
                final Type tType = getTType(httpCallBack.getClass());
                try
                {
                    LogUtil.d("NetworkUtil-posts-"+tag,response);
                    HttpResult httpResult = mGson.fromJson(response, HttpResult.class);
                    if (httpResult != null) {
                        if(httpResult.getCode() == OTHER_LOGIN){
                            // When isSelfDisLoad is false, code 201 gives neither a toast nor a
                            // callback.
                            if(isSelfDisLoad){
                                httpCallBack.onFail(httpResult.getMsg());
                            }
                        }else if (httpResult.getCode() != SUC_CODE) {
                            if(isSelfDisLoad){
                                httpCallBack.onFail(httpResult.getMsg());
                            }

                            // The toast shows whatever the value of isSelfDisLoad.
                            if(!TextUtils.isEmpty(httpResult.getMsg() )){
                                Toast.makeText(context,httpResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String json = mGson.toJson(httpResult.getData());
                            if (tType == String.class) {
                                httpCallBack.onSuccess((T) json);
                            } else {
                                httpCallBack.onSuccess(mGson.fromJson(json, tType));
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    try
                    {
                        // Same raw-body fallback as postFile. Only the empty-body and
                        // second-failure cases are gated by isSelfDisLoad.
                        if (!TextUtils.isEmpty(response)) {
                            if (tType == String.class) {
                                httpCallBack.onSuccess((T) response);
                            } else {
                                httpCallBack.onSuccess(mGson.fromJson(response, tType));
                            }
                        } else {
                            if(isSelfDisLoad){
                                httpCallBack.onFail("");
                            }
                        }
                    }catch (Exception e1){
                        e1.printStackTrace();
                        if(isSelfDisLoad){
                            httpCallBack.onFail("");
                        }
                    }
                }

                cancel(tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d("NetworkUtil-onErrorResponse-"+tag,""+error.getMessage());
                error.printStackTrace();
                if (httpCallBack == null ) {
                    cancel(tag);
                    return;
                }
                httpCallBack.onFail("" + error.getMessage());

                if(error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toast.makeText(context, mContext.getString(R.string.connect_net_error), Toast.LENGTH_SHORT).show();
                }else if (error instanceof TimeoutError ||  error instanceof ServerError){
                    Toast.makeText(context, mContext.getString(R.string.connect_net_time_out), Toast.LENGTH_SHORT).show();
                }
                cancel(tag);

            }
        }) {
            // A null params map sends no form body, which is how the two-argument overload posts
            // nothing.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends fixed accept and content-type headers built by getHeader(params).
                return getHeader(params);
            }

            // Declares a URL-encoded UTF-8 form, which matches how Volley by default encodes the
            // map from getParams().
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_TIME, RETRY_TIMES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tag);
        mRequestQueue.add(request);
    }
    /**
     * Appends params as a query string. This toasts through mContext, not a passed Activity.
     */
    public <T> void getString(String url,Map<String, String> params, int tag, HttpCallBack<T> httpCallBack)  {

        // A null params map leaves url untouched. A non-null map, even an empty one, sends url
        // through Uri rebuilding; see appendParameter.
        String requestUrl = url;
        if(params != null){
            requestUrl = appendParameter(url, params);
        }

        // Logs the full URL, query included, before sending.
        LogUtil.d("NetworkUtil-gets1-"+tag,requestUrl);

        StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                if (httpCallBack == null ) {
                    cancel(tag);
                    return;
                }
                Type tType = getTType(httpCallBack.getClass());
                LogUtil.d("NetworkUtil-gets2-"+tag,response);
                try
                {
                    HttpResult httpResult = mGson.fromJson(response, HttpResult.class);
                    if (httpResult != null) {
                        if(httpResult.getCode() == OTHER_LOGIN){
                            httpCallBack.onFail(httpResult.getMsg());
                        }else if (httpResult.getCode() != SUC_CODE) {
                            httpCallBack.onFail(httpResult.getMsg());

                            if(!TextUtils.isEmpty(httpResult.getMsg() )){
                                Toast.makeText(mContext,httpResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String json = mGson.toJson(httpResult.getData());
                            if (tType == String.class) {
                                httpCallBack.onSuccess((T) json);
                            } else {
                                httpCallBack.onSuccess(mGson.fromJson(json, tType));
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    try
                    {
                        // The raw body is tried as T directly; if that fails too, onFail("").
                        if (!TextUtils.isEmpty(response)) {
                            if (tType == String.class) {
                                httpCallBack.onSuccess((T) response);
                            } else {
                                httpCallBack.onSuccess(mGson.fromJson(response, tType));
                            }
                        } else {
                            httpCallBack.onFail("");
                        }
                    }catch (Exception e1){
                        e1.printStackTrace();
                        httpCallBack.onFail("");
                    }
                }
                cancel(tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d("NetworkUtil-onErrorResponse-"+tag,""+error.getMessage());
                error.printStackTrace();
                if (httpCallBack == null ) {
                    cancel(tag);
                    return;
                }
                httpCallBack.onFail("" + error.getMessage());

                if(error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toast.makeText(mContext, mContext.getString(R.string.connect_net_error), Toast.LENGTH_SHORT).show();
                }else if (error instanceof TimeoutError ||  error instanceof ServerError){
                    Toast.makeText(mContext, mContext.getString(R.string.connect_net_time_out), Toast.LENGTH_SHORT).show();
                }
                try {
                    cancel(tag);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
        {
        };

        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_TIME, RETRY_TIMES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tag);
        mRequestQueue.add(request);
    }
    /**
     * Posts body as application/json. GsonRequest hands back a reply already read into HttpResult,
     * so only the data-to-T step runs here. This method neither reads nor changes mContext, and
     * its toasts use the passed Activity.
     */
    public <T> void postGson(Activity context, String url,final int tag,String body, final HttpCallBack<T> httpCallBack)  {
        GsonRequest<HttpResult> request = new GsonRequest<HttpResult>(Request.Method.POST, url, HttpResult.class, body, new Response.Listener<HttpResult>() {

            @Override
            public void onResponse(HttpResult httpResult) {
                if (httpCallBack == null ) {
                    cancel(tag);
                    return;
                }
                try
                {
                    // Computed inside the try here, so a callback without a concrete type argument
                    // ends in onFail("") instead of escaping the listener.
                    Type tType = getTType(httpCallBack.getClass());
                    LogUtil.d("NetworkUtil-onResponse-"+tag,(httpResult != null)+"");
                    // A null HttpResult gives no callback, only the final cancel.
                    if (httpResult != null) {
                        LogUtil.d("NetworkUtil-getCode-"+tag,""+httpResult.getCode()+":"+httpResult.getMsg());
                        if(httpResult.getCode() == OTHER_LOGIN){
                            httpCallBack.onFail(httpResult.getMsg());
                        }else if (httpResult.getCode() != SUC_CODE) {
                            httpCallBack.onFail(httpResult.getMsg());

                            if(!TextUtils.isEmpty(httpResult.getMsg() )){
                                Toast.makeText(context,httpResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String json = mGson.toJson(httpResult.getData());
                            if (tType == String.class) {
                                httpCallBack.onSuccess((T) json);
                            } else {
                                httpCallBack.onSuccess(mGson.fromJson(json, tType));
                            }
                        }
                    }
                }catch (Exception e){
                    // A failure while mapping data to T ends in onFail(""), as in the other methods.
                    e.printStackTrace();
                    httpCallBack.onFail("");
                }

                cancel(tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (httpCallBack == null ) {
                    cancel(tag);
                    return;
                }
                // Unlike the other methods, this passes the raw message, which may be null.
                httpCallBack.onFail(error.getMessage());
                LogUtil.d("NetworkUtil-onErrorResponse-"+tag,""+error.getMessage());
                // NetworkError shows the connection text, and ServerError and TimeoutError show
                // the time-out text. The other listed types show nothing.
                if(error instanceof NetworkError) {
                    Toast.makeText(context, context.getString(R.string.connect_net_error), Toast.LENGTH_SHORT).show();
                }else if(error instanceof ServerError) {
                    Toast.makeText(context, context.getString(R.string.connect_net_time_out), Toast.LENGTH_SHORT).show();
                }else if(error instanceof AuthFailureError) {

                }else if(error instanceof ParseError) {

                }else if(error instanceof NoConnectionError) {

                }else if(error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.connect_net_time_out), Toast.LENGTH_SHORT).show();
                }
                error.printStackTrace();
                cancel(tag);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_TIME, RETRY_TIMES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * 取消请求
     */
    public static void cancel(int tag){
        try
        {
            // Volley compares tags with ==. The int is boxed by Integer.valueOf, which caches -128 to
            // 127, so tags in that range match. The catch also covers a queue that was never created.
            mRequestQueue.cancelAll(tag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds a new map on each call, with a JSON accept header and the same form content type that
     * getBodyContentType declares.
     */
    private  Map<String, String> getHeader(Map<String, String> params) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("accept", "application/json");
        header.put("content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        return header;
    }
    /**
     * Adds the current time in milliseconds and a token read from shared preferences through
     * mContext, so mContext must be set before this runs.
     */
    private  Map<String, String> getHeader() {
        long timestamp =  System.currentTimeMillis();
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        header.put("X-Timestamp", timestamp+"");
        header.put("X-User-Token", SharedPreferencesTool.getString(mContext, SharedPreferencesTool.TOKENSP));
        return header;
    }

    /**
     * Each entry goes through Uri.Builder.appendQueryParameter, which percent-encodes key and
     * value and keeps any query already in url. Example: .../banner/get with {page=1, name=a b}
     * gives .../banner/get?page=1&name=a%20b, with entries in the map's iteration order.
     */
    private  String appendParameter(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if(params != null && params.size() >0){
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (it.hasNext()) {
                entry = it.next();
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * Reads T from the callback's direct superclass, so the callback's class must name a concrete
     * type, as in new HttpCallBack<User>(){}. For HttpCallBack<List<User>> the result is the
     * ParameterizedType List<User>, which Gson decodes as a list. If the direct superclass is not
     * parameterized, the cast throws ClassCastException.
     */
    public Type getTType(Class<?> subclass) {
        Type superType = subclass.getGenericSuperclass();
        Type[] type = ((ParameterizedType) superType).getActualTypeArguments();
        if(type != null && type.length>0){
            return type[0];
        }
        // Not reached for a ParameterizedType, whose argument array holds one entry for
        // HttpCallBack's single type parameter.
        return null;

    }
}
