/*
 * Receives one request's outcome: a typed result on success, or an error message.
 */
package pay.merchant.aibuybuy.cn.request;

public abstract class HttpCallBack<T>
{
    public abstract void onSuccess(T data);
    
    public abstract void onFail(String errorMsg);
}
