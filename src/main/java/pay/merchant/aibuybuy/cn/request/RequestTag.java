package pay.merchant.aibuybuy.cn.request;

/**
 * Values are used as Volley request tags, and cancel drops all requests sharing one.
 */
public class RequestTag  {

    //请求banner图片
    public static final int BANNER_IMG_URL_TAG = 10;

}
