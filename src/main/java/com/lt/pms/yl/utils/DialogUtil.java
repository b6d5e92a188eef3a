/*
 * Builds a centred dialog from the base_dialog layout and fills its title, content and button
 * labels from DialogParams. Clicks are reported through DialogCallback. The last dialog, its
 * content view and its progress bar are kept in static fields, so dismiss, setProgress and
 * showProgressBar act on whichever dialog showAlertDialog produced most recently. Before any call
 * to showAlertDialog, those three methods do nothing.
 */
package com.lt.pms.yl.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.DialogParams;
import com.lt.pms.yl.ui.numberprogressbar.NumberProgressBar;

public class DialogUtil {

    /**
     * Only one dialog is tracked, so a second showAlertDialog replaces the reference and the first
     * dialog can no longer be dismissed here.
     */
    public static Dialog mDialog;
    private static TextView mContentTv;
    /**
     * The button handlers set this to null when they close the dialog, which turns any later
     * setProgress into a no-op.
     */
    public static NumberProgressBar mProgressBar;

    public static Dialog showAlertDialog(final Context context,
                                         final DialogParams params, final DialogCallback back) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        int width = app.getScreenWidth();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.base_dialog, null);
        TextView titleTv = null, okTv = null, cancelTv = null;

        mDialog = new Dialog(context, R.style.custom_dialog);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The dialog is 80% of the screen width, so a 1080-pixel screen gives 864.
        lp.width = (int) (width * 0.8);
        window.setAttributes(lp);

        cancelTv = (Button) view.findViewById(R.id.dialog_cancel_button);
        okTv = (Button) view.findViewById(R.id.dialog_ok_button);
        titleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
        mContentTv = (TextView) view
                .findViewById(R.id.dialog_content_tv);
        mProgressBar=(NumberProgressBar)view.findViewById(R.id.dialog_progressbar);

        // The null check guards only this block; the ok handler and setCancelable below read
        // params directly, so a null params throws before the dialog is shown.
        if (null != params) {
            String title = params.title;
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
            } else {
                titleTv.setVisibility(View.GONE);
            }

            String content = params.content;
            // With empty content, the text view keeps whatever visibility the layout gives it.
            if (!TextUtils.isEmpty(content)) {
                mContentTv.setVisibility(View.VISIBLE);
                mContentTv.setText(content);
            }

            boolean showCancel = params.showCancel;
            if (!showCancel) {
                cancelTv.setVisibility(View.GONE);
            }
            boolean showOk = params.showOk;
            if (!showOk) {
                okTv.setVisibility(View.GONE);
            }

            String cancel = params.cancel;
            if (!TextUtils.isEmpty(cancel)) {
                cancelTv.setText(cancel);
            }

            String ok = params.ok;
            if (!TextUtils.isEmpty(ok)) {
                okTv.setText(ok);
            }
        }
        // Cancel always dismisses the dialog before calling back, so back must be non-null.
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mProgressBar=null;
                back.cancleBack();
            }
        });

        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When okCancle is false, the dialog stays open and the progress bar stays
                // reachable for setProgress after the ok callback.
                if (params.okCancle) {
                    mDialog.dismiss();
                    mProgressBar=null;
                }
                back.okBack();
            }
        });

        // backCancel decides only whether the back key closes the dialog; touching outside it
        // never does.
        mDialog.setCancelable(params.backCancel);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        return mDialog;

    }

    public static void dismiss(){
        if(mDialog!=null){
            mDialog.dismiss();
        }
    }

    public static void setProgress(int progress){
        if(mProgressBar!=null){
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Needs both views from a shown dialog; it swaps the content text for the progress bar in the
     * same place.
     */
    public static void showProgressBar(){
        if(mContentTv!=null&&mProgressBar!=null){
            mContentTv.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public interface DialogCallback {
        void okBack();

        void cancleBack();
    }
}
