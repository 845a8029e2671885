/*
 * Holds one shared instance that shows a privacy-consent dialog built from the privacy_paper
 * layout. Two text links start WebView2Activity; the links differ only in their webTitle and
 * webType extras. Accepting hands control to the caller's listener. Declining dismisses the dialog
 * and finishes the activity. The dialog can't be closed by the back key or a touch outside it, so
 * its buttons are the only way out.
 */
package pay.merchant.aibuybuy.cn.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pay.merchant.aibuybuy.cn.R;
import pay.merchant.aibuybuy.cn.WebView2Activity;

/**
 * A lazily created shared instance. The last dialog stays referenced here until dismissPrivacyDialog
 * clears it.
 */
public class ViewTools {
    private static ViewTools viewTools;
    private Dialog mPrivacyDialog;
    /**
     * The first call creates the instance inside a lock; later calls skip the lock once the field
     * is set.
     */
    public static ViewTools getInstance() {
        if (null == viewTools) {
            synchronized (ViewTools.class) {
                if (null == viewTools) {
                    viewTools = new ViewTools();
                }
            }
        }
        return viewTools;
    }

    /**
     * 个人隐私弹窗提示
     */
    public void showPrivacyDialog(final Activity activity, View.OnClickListener clickListener) {
        // Each call replaces the field, so an earlier dialog still showing can no longer be
        // dismissed through dismissPrivacyDialog.
        mPrivacyDialog = new Dialog(activity);
        // Inflating with a null root ignores the layout root's own layout params; the dialog
        // window decides the size.
        View view = LayoutInflater.from(activity).inflate(R.layout.privacy_paper, null);
        TextView tvUserService = view.findViewById(R.id.tv_user_service);
        TextView tvPrivacyProtect = view.findViewById(R.id.tv_privacy_protect);
        TextView tvPrivacyServerOk = view.findViewById(R.id.tv_privacy_server_ok);
        TextView tvPrivacyServerCancel = view.findViewById(R.id.tv_privacy_server_cancel);
        tvUserService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebView2Activity.class);
                intent.putExtra("webTitle", "用户协议");
                // The two links pass webType 1 here and 2 below, together with their titles.
                intent.putExtra("webType", 1);
                activity.startActivity(intent);
            }
        });
        tvPrivacyProtect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebView2Activity.class);
                intent.putExtra("webTitle", "隐私政策");
                intent.putExtra("webType", 2);
                activity.startActivity(intent);
            }
        });
        // Accepting only runs the caller's listener. The dialog stays open until the caller calls
        // dismissPrivacyDialog.
        tvPrivacyServerOk.setOnClickListener(clickListener);
        tvPrivacyServerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before finishing, so the dialog is not left attached to the window of
                // an activity that is closing.
                dismissPrivacyDialog();
                activity.finish();
            }
        });
        mPrivacyDialog.setContentView(view);
        // Together with the next line, this stops back presses and touches outside the dialog from
        // closing it.
        mPrivacyDialog.setCancelable(false);
        mPrivacyDialog.setCanceledOnTouchOutside(false);
        mPrivacyDialog.show();
    }

    /**
     * Does nothing if no dialog exists or it is already hidden; in that case the field keeps its
     * old reference.
     */
    public void dismissPrivacyDialog() {
        try {
            if (null != mPrivacyDialog && mPrivacyDialog.isShowing()) {
                // cancel also closes the dialog; it would call an OnCancelListener, but none is
                // set here.
                mPrivacyDialog.cancel();
                mPrivacyDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
