/*
 * Shows a full-screen-style loading dialog built from loading_layout, with an optional message and
 * an optional cancel listener. Every overload funnels into the four-argument showLoading; the
 * defaults are no message, not cancelable and no listener. The newest dialog is also kept in a
 * static field, so the no-argument dismiss can close it without a reference.
 */
package com.lt.pms.yl.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lt.pms.yl.R;

public class Loading {
    public static ProgressDialog mDialog;

    /**
     * 消息框
     *
     * @param activity 上下文
     */
    public static ProgressDialog showLoading(Context activity) {
        return showLoading(activity, null, false, null);
    }

    /**
     * 消息框
     *
     * @param context 上下文
     * @param msg     提示消息
     */
    public static ProgressDialog showLoading(Context context, String msg) {
        return showLoading(context, msg, false, null);
    }

    /**
     * 消息框
     *
     * @param context    上下文
     * @param cancelable 是否可取消弹窗
     */
    public static ProgressDialog showLoading(Context context,
                                             boolean cancelable) {
        return showLoading(context, null, cancelable, null);
    }

    /**
     * 消息框
     *
     * @param context    上下文
     * @param msg        提示消息
     * @param cancelable 是否可取消弹窗
     */
    public static ProgressDialog showLoading(Context context, String msg,
                                             boolean cancelable) {
        return showLoading(context, msg, cancelable, null);
    }

    /**
     * 消息框
     *
     * @param context      上下文
     * @param cancleLister 弹窗取消监听
     */
    public static ProgressDialog showLoading(Context context,
                                             OnDialogCancleListener cancleLister) {
        // Cancelable is forced to true here, since otherwise the back key could never trigger the
        // listener.
        return showLoading(context, null, true, cancleLister);
    }

    /**
     * 消息框
     *
     * @param context    上下文
     * @param msg        提示消息
     * @param cancelable 是否可取消弹窗
     * @param l          弹窗取消监听
     */
    public static ProgressDialog showLoading(Context context, String msg,
                                             boolean cancelable, final OnDialogCancleListener l) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.custom_dialog);
        // Shown before setContentView, because AlertDialog installs its own content on first show
        // and would otherwise replace the custom layout.
        progressDialog.show();
        View view = LayoutInflater.from(context).inflate(
                R.layout.loading_layout, null);
        TextView loadingTv = (TextView) view.findViewById(R.id.loading_tv);
        // An empty message leaves the layout's default text in place.
        if (!TextUtils.isEmpty(msg)) {
            loadingTv.setText(msg);
        }
        progressDialog.setContentView(view);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Without a listener, a cancel just closes the dialog.
                if (l != null) {
                    l.onCancle();
                }
            }
        });
        // This overwrites any earlier dialog, which can then be closed only through
        // dismiss(ProgressDialog).
        mDialog = progressDialog;
        return progressDialog;
    }

    public static void dismiss(ProgressDialog dialog) {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismiss() {
        if (mDialog != null) {
            // The reference is cleared only when the dialog is still showing; an already hidden
            // dialog stays referenced.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    public interface OnDialogCancleListener {
        void onCancle();
    }

}
