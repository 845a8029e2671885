/*
 * Builds a multipart/form-data POST body in memory from text params and files, then sends it with
 * Volley. getBodyContentType names the same BOUNDARY that getBody writes between the parts, so the
 * server can split them. The reply bytes are decoded into one string and handed to the listener on
 * delivery; reading any envelope inside it is left to the caller.
 */
package pay.merchant.aibuybuy.cn.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data POST: each file a part named fieldKey, each param a text part. The reply
 * is delivered as a String.
 */
public class MultipartRequest extends Request<String> {
    /**
     * The boundary is set once, from the clock, when the class loads, so every request in the
     * process shares it.
     */
    private static final String BOUNDARY = "----MultipartRequest" + System.currentTimeMillis();
    private final String fieldKey;
    private final List<File> files;
    private final Map<String, String> params;
    private final Response.Listener<String> listener;

    public MultipartRequest(String url, String fieldKey, List<File> files, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.fieldKey = fieldKey;
        this.files = files;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        // With params {a=1} and one file x.txt, the body is the boundary line, the a part, the
        // x.txt part header ending in a blank line, the file's bytes, a CRLF, and the closing
        // boundary. Params always come before files.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Keys and values go in exactly as given.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            if (files != null) {
                for (File file : files) {
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldKey + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // The file's bytes go in unchanged, between the blank line that ends the part
                    // header and the CRLF that closes the part.
                    out.write(Files.readAllBytes(file.toPath()));
                    write(out, "\r\n");
                }
            }
            // The boundary followed by two dashes ends the body, and it is written even when there
            // are no parts.
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // As with the JSON request, the charset comes from Content-Type and defaults to utf-8.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
