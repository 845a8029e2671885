/*
 * Two int state codes: 1 for normal, -1 for recycle.
 */
package pay.merchant.aibuybuy.cn.tools;

public class AppStatus {
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_RECYCLE = -1;
}
