/*
 * A Volley request that sends a prebuilt string body and parses the reply into an object of the
 * given class with Gson. Volley calls getBody when it sends the request and parseNetworkResponse
 * on its worker thread. It then calls deliverResponse with the parsed value on the main thread.
 */
package pay.merchant.aibuybuy.cn.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Sends body as UTF-8 and parses the reply with Gson into clazz.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    private final Class<T> clazz;
    private final String body;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public byte[] getBody() {
        // With no body, returning null makes Volley send none.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header and is utf-8 when the header
            // names none; any decoding or Gson error becomes a ParseError for the error listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(mGson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
