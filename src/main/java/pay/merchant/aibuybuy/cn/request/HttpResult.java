/*
 * Carries a reply's code, msg and data; with only getters, reflective parsing such as Gson's sets
 * the fields, and a reply without a code reads as 0.
 */
package pay.merchant.aibuybuy.cn.request;

import com.google.gson.JsonElement;

/**
 * The reply envelope. data stays a JsonElement so that it is written back unchanged.
 */
public class HttpResult {
    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }
}
