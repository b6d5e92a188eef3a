/*
 * Shows HTML detail content in a WebView and treats the links in it as attachments. initWebView
 * sets up the view and sends every link except about:blank to fileDownload, which looks in the
 * application's download folder for the URL's last path segment. An existing file leads to a
 * prompt to open it; a missing one leads to a prompt that starts DownloadFileService with the URL.
 * Opening uses a named office app for the file types it handles, or a generic view intent
 * otherwise, and when that app is absent it offers to download its installer through the same
 * service. initWebView must run before loadData.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.DialogParams;
import com.lt.pms.yl.service.DownloadFileService;
import com.lt.pms.yl.utils.DialogUtil;
import com.lt.pms.yl.utils.Utils;

import java.io.File;

/**
 * 带附件的详情页
 */
public class BaseAttachActivity extends BaseActivity {

    /**
     * Null until initWebView runs, which loadData checks before use.
     */
    public WebView mWebView;

    /**
     * The three dialog kinds; each one picks both the dialog texts and the action of the confirm
     * button.
     */
    private final int TYPE_DOWNLOAD_FILE = 1;
    private final int TYPE_DOWNLOAD_APK = 2;
    private final int TYPE_OPEN = 3;

    @SuppressLint("NewApi")
    public void initWebView() {

        // Also wires a RetryView if the layout has one; the layout must contain a view with id
        // webview.
        init();
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isLoad;
                // Returning true keeps the WebView on the current page and hands the URL to the
                // attachment flow, e.g. a link ending in /a.doc goes to fileDownload; about:blank
                // keeps the default handling.
                if (!url.equals("about:blank")) {
                    isLoad = true;
                    fileDownload(url);
                } else {
                    isLoad = super.shouldOverrideUrlLoading(view, url);
                }
                return isLoad;
            }
        });
    }


    /**
     * Wraps the fragment in a full page with a mobile viewport and the bundled mycontent.css; data
     * is inserted as-is and rendered as HTML, and a null value shows the text "null".
     */
    public void loadData(String data) throws Exception {
        if (mWebView == null) {
            throw new Exception("you should invoke initWebView first");
        }

        StringBuffer html = new StringBuffer();
        html.append("<html>");
        html.append("<head>");
        html.append("<meta name=\"renderer\" content=\"webkit|ie-comp|ie-stand\">");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>");
        html.append("<meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />");
        html.append("<meta name=\"format-detection\" content=\"telephone=no\" />");
        html.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mycontent.css\" type=\"text/css\" />");
        html.append("</head>");
        html.append("<body><div>" + data + "</div></body>");
        html.append("</html>");
        mWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
    }


    /**
     * 附件下载
     *
     * @param path
     */
    public void fileDownload(final String path) {

        // The name is everything after the last slash, e.g. a URL ending in /docs/report.pdf gives
        // "report.pdf"; with no slash, lastIndexOf returns -1 and the whole string is kept.
        String realName = path.substring(path.lastIndexOf("/") + 1);
        File tempFile = new File(((MyApplication) getApplication()).getDownloadPath() + File.separator + realName);
        // The open prompt receives the bare file name and the download prompt the full URL, and
        // the open path later rebuilds the same folder-plus-name.
        if (tempFile.exists()) {
            showAlertDialog(TYPE_OPEN, realName);
        } else {
            showAlertDialog(TYPE_DOWNLOAD_FILE, path);
        }
    }


    /**
     * 打开文件的提示框
     *
     * @param dialogType
     * @param url
     */
    private void showAlertDialog(final int dialogType, final String url) {
        // url holds the full URL for the two download kinds and the bare file name for TYPE_OPEN.
        DialogParams params = new DialogParams();
        params.cancel = "取消";
        if (dialogType == TYPE_DOWNLOAD_FILE) {
            params.title = getString(R.string.hint);
            params.content = getString(R.string.pms_signdetail_downlaod_hint);
            params.ok = "下载附件";
        } else if (dialogType == TYPE_DOWNLOAD_APK) {
            params.title = "下载WPS";
            params.content = "检测到未安装相关软件，该软件较大，建议在WiFi环境下下载，是否下载并安装？";
            params.ok = "下载并安装";
        } else if (dialogType == TYPE_OPEN) {
            params.title = getString(R.string.hint);
            params.content = "是否打开附件";
            params.ok = "打开附件";
        }

        DialogUtil.showAlertDialog(this, params, new DialogUtil.DialogCallback() {

            @Override
            public void okBack() {
                if (dialogType == TYPE_DOWNLOAD_FILE) {
                    // Both download kinds start the same service with the URL in the "url" extra;
                    // the service decides where the file is stored.
                    Intent intent = new Intent(BaseAttachActivity.this, DownloadFileService.class);
                    intent.putExtra("url", url);
                    startService(intent);
                } else if (dialogType == TYPE_DOWNLOAD_APK) {
                    Intent intent = new Intent(BaseAttachActivity.this, DownloadFileService.class);
                    intent.putExtra("url", url);
                    startService(intent);
                } else if (dialogType == TYPE_OPEN) {
                    // 开启文件
                    String filepath = ((MyApplication) getApplication()).getDownloadPath() + "/" + url;
                    File file = new File(filepath);
                    checkOpenFile(file);
                }
            }

            // Cancelling does nothing; the link was already consumed, so the page stays as it was.
            @Override
            public void cancleBack() {
            }
        });
    }

    /**
     * 打开附件
     *
     * @param file
     */
    private void checkOpenFile(File file) {

        // Does nothing unless the path is a regular file, e.g. when it was removed after the
        // prompt appeared.
        if (file.isFile()) {
            if (Utils.isWPSFile(file)) {
                // 如果是wps的文件，可以直接开启
                openFile(file.getAbsolutePath());
            } else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // The MIME type decides which viewer apps match; if none does, the
                // ActivityNotFoundException is caught and only printed.
                String type = Utils.getMIMEType(file);
                intent.setDataAndType(Uri.fromFile(file), type);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * WPS打开方式
     *
     * @param path
     * @return
     */
    private boolean openFile(String path) {

        // The bundle carries read-only opening options for the office app, with this app's package
        // given as the caller.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("OpenMode", "ReadOnly");
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putBoolean("SendCloseBroad", false);
        bundle.putBoolean("ClearBuffer", true);
        bundle.putBoolean("ClearTrace", true);
        bundle.putBoolean("AutoJump", true);
        bundle.putString("ThirdPackage", getPackageName());// 调用函数的packeagename
        bundle.putBoolean("CacheFileInvisible", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        boolean bSuccess = false;

        // Installed packages are tried in this fixed order and the first match wins; every one is
        // launched through the same activity class name.
        if (Utils.checkPackage(BaseAttachActivity.this, "cn.wps.moffice_ent")) {
            intent.setClassName("cn.wps.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (Utils.checkPackage(BaseAttachActivity.this, "cn.wps.moffice")) {
            intent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (Utils.checkPackage(BaseAttachActivity.this, "cn.wps.moffice_eng")) {
            intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (Utils.checkPackage(BaseAttachActivity.this, "com.kingsoft.moffice_ent")) {
            intent.setClassName("com.kingsoft.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (Utils.checkPackage(BaseAttachActivity.this, "com.kingsoft.moffice_pro")) {
            intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (Utils.checkPackage(BaseAttachActivity.this, "com.kingsoft.moffice_pro_hw")) {
            intent.setClassName("com.kingsoft.moffice_pro_hw", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else {
            // With none of the packages installed, the user gets a toast and a prompt to download
            // the installer, and false is returned.
            Toast.makeText(BaseAttachActivity.this,
                    "文件打开失败，移动wps可能未安装", Toast.LENGTH_LONG)
                    .show();
            // 显示是否下载
            showAlertDialog(TYPE_DOWNLOAD_APK, "http://files.example/Shared/res/wps_office.apk");
            return bSuccess;
        }

        File file = new File(path);
        // A missing file returns false without starting anything.
        if (null != file && file.exists()) {

            Uri uri = Uri.fromFile(file);
            intent.setData(uri);// 将文件转换为Uri
            intent.putExtras(bundle);
            try {
                // Set before startActivity, so only an ActivityNotFoundException turns the result
                // back to false.
                bSuccess = true;
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                bSuccess = false;
                e.printStackTrace();
            }
        }
        return bSuccess;
    }

}
