/*
 * Downloads an APK from a URL and passes the file to the system package installer. The download
 * runs either through ApkDownLoadService or in-process with OkHttpRequest. Callers build the
 * object with the activity, URL, base file name and transport choice, then call startDownload,
 * which drops the request when the URL or name is empty. On the OkHttp path, every attempt shares
 * the one progressDialog field: showProgress creates it on the first progress callback and reuses
 * it after that. Success and failure both dismiss it before installing the file or offering a
 * retry.
 */
package cn.alvarel.alvarel2cv3.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.text.TextUtils;

import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.AppConfig;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.DialogBuilder2;
import cn.alvarel.alvarel2cv3.wuxi.R;

public class ApkDownloader {

    private String url;
    private String fileName;
    private Activity activity;
    /**
     * True downloads in-process with a progress dialog and a retry dialog; false hands the whole
     * job to ApkDownLoadService.
     */
    private boolean useOkHttp;
    private ProgressDialog progressDialog;

    public ApkDownloader(Activity activity,String url,String fileName,boolean useOkHttp) {
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
        this.useOkHttp = useOkHttp;
    }

    public void startDownload(){
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
            download(url, fileName,useOkHttp);
        }
    }

    /**
     * Unlike startDownload, this does no empty check, so an empty url or fileName goes straight to
     * the chosen transport.
     */
    public void download(String url,String fileName,boolean useOkHttp){
        if(useOkHttp){
            downloadWithOkHttp(url,fileName);
        }else{
            startDownloadService(url,fileName);
        }
    }

    private void startDownloadService(String url,String fileName){
        Intent intent = new Intent(activity,ApkDownLoadService.class);
        // The service reads these extras by key, so the key strings, including the spelling
        // "notifcation", must match what it expects.
        intent.putExtra("name", fileName);
        intent.putExtra("url", url);
        intent.putExtra("notifcation",false);
        activity.startService(intent);
    }

    public void downloadWithOkHttp(final String url,final String fileName){
        final String savePath = AppConfig.getInstance().getDownloadPath().toString();
        // Appending the current time in milliseconds gives each attempt, retries included, its own
        // file: a base name "app" becomes "app", then the time digits, then ".apk".
        final String apkFileName = fileName + System.currentTimeMillis() + ".apk";
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.url(url)
                .path(savePath)
                .tag("download")
                .fileName(apkFileName)
                .downLoad(new NormalCallBack<String>() {
                    @Override
                    public void onSuccess(String o) {
                        installApk(o);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        // Dismissed first so the progress dialog does not stay up beneath the
                        // retry dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showRetryDialog(url, fileName);
                    }

                    public void installApk(String path) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The file URI is rebuilt from savePath and apkFileName, which were
                        // captured before the request, rather than from the path passed to
                        // onSuccess.
                        intent.setDataAndType((Uri.parse("file://" + savePath + "/" + apkFileName)), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onProgress(long progress) {
                        super.onProgress(progress);
                        // The long value is cast to int and shown against a maximum of 100, so it
                        // is treated as a percentage; the base file name serves as the dialog
                        // title.
                        showProgress((int) progress,fileName);
                    }
                });
    }

    private void showRetryDialog(final String url,final String fileName){
        final DialogBuilder2 dialog = new DialogBuilder2(activity);
        dialog.setTitle("下载失败");
        // Retry starts a new OkHttp download with the same URL and base name, which gets a new
        // timestamped file.
        dialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                downloadWithOkHttp(url,fileName);
            }
        });
        // Exit clears the cached login and returns to the login screen through
        // Utils.logoutAndGoLogin.
        dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                Utils.logoutAndGoLogin(activity);
            }
        });
        dialog.create();
        dialog.getDialog().setIcon(R.mipmap.ic_launcher);
        // Both touch-outside and back-key cancelling are disabled, so the user must pick retry or
        // exit.
        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.getDialog().setCancelable(false);
        dialog.show();
    }

    private void showProgress(int progress,String title){
        // Built only once, so the title stays the first file name it was given, and later calls
        // just update the bar.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(activity,R.style.ProgressDialogTheme);
            progressDialog.setTitle(title);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setProgress(progress);
        // Called on every update; this also brings back a dialog that an earlier failure
        // dismissed.
        progressDialog.show();
    }
}
