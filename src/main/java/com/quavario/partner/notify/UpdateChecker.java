/*
 * Asks a server whether a newer build exists and offers it. It downloads the package to external
 * storage on a background thread, then hands it to the system installer if its signature matches
 * the installed app. init stores the context and loading dialog, then runs checkVersion unless a
 * decline was recorded for a date not yet passed. The reply reaches checkCallback, which fills
 * updateInfo and posts message 3. All UI work goes through handler by message code: the update
 * dialog opens showProgressDialog, which starts DownloadThread, and the thread reports progress,
 * completion or failure back as messages.
 */
package com.quavario.partner.notify;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.prefs.PartnerPrefs;
import com.quavario.partner.utils.common.DateUtils;
import com.quavario.partner.utils.common.PreferenceUtil;
import com.quavario.partner.utils.common.StringUtils;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.common.ValidateUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker {
    /**
     * Filled by checkCallback under the keys info, url and version, and read by the update dialog,
     * DownloadThread and installApk, so none of those may run before a successful check.
     */
    HashMap<String, String> updateInfo;
    /**
     * Set by DownloadThread to the external storage root. installApk rebuilds the file path from
     * it, and it is always assigned before message 2 can be sent.
     */
    private String saveDir;
    /**
     * A percent written by DownloadThread and read when the handler handles message 1, so the bar
     * shows the latest value, not the value at send time.
     */
    private int downloadProgress;
    /**
     * DownloadThread checks this after each chunk. Every cancel path sets it, and only accepting
     * the update resets it to false.
     */
    private boolean cancelled = false;
    private LoadingDialog loadingDialog = null;
    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Must be set through init before checkVersion or any dialog runs, because the callback,
     * dialogs and handler all use it.
     */
    public Context context = null;
    DownloadManager downloadManager = null;

    private boolean isNewDialogShown = false; //是否已经显示“这是最新版本”对话框
    public static boolean isUpdating = false; //是否正在更新

    /**
     * Expects a JSON object with a string code and a data array. Code "0" with a first element
     * whose vc exceeds the installed version code means an update. A parse error, missing field or
     * empty array is printed and ignored, and no dialog appears.
     */
    private StringCallback checkCallback = new StringCallback() {

        @Override
        public void onResponse(String response, int id) {
            Log.d("checkUpdate", "onResponse:" + response);
            try {
                JSONObject jsonObjectResult = new JSONObject(response);
                String code = jsonObjectResult.getString("code");
                JSONArray data = jsonObjectResult.getJSONArray("data");
                if (data != null && "0".equals(code)) {
                    JSONObject info = null;
                    try {
                        info = (JSONObject) data.get(0);
                        //检查版本
                        int versionCode = UiUtils.getVersionCode(context);
                        // Created before the comparison, so on the no-update path updateInfo is an
                        // empty map.
                        updateInfo = new HashMap<String, String>();
                        if (info.getInt("vc") > versionCode) {
                            Log.e("dev", "发现新版本，请更新！");
                            PreferenceUtil.putValue(context, "versionNew", "true");
                            updateInfo.put("info", info.getString("content"));
                            updateInfo.put("url", info.getString("url"));
                            // Only the last path segment is kept, so "dir/x" becomes "x", and that
                            // forms the download file name.
                            updateInfo.put("version", new File(info.getString("version")).getName());
                            //显示更新
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                            // Records the new-version item so its tab gets a red point again; the
                            // no-update branch marks the same item read instead.
                            RedPointManager.saveRedPoint(RedPointManager.SECOND_ITEM_1000, DateUtils.formatDate(new Date(), ""));
                        } else {
                            Log.e("dev", "版本没有更新！");
                            RedPointManager.markPointChecked(RedPointManager.SECOND_ITEM_1000);
                            PreferenceUtil.putValue(context, "versionNew", "false");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-"0" code is reported with the soft_update_no text; if msg is missing,
                    // this throws and the toast is skipped.
                    String msg = jsonObjectResult.getString("msg");
                    Log.d("dev", "查询版本信息返回：code[" + code + "] 信息[" + msg + "]");
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.soft_update_no), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Network errors are only logged, and no dialog or flag changes.
            Log.d("checkUpdate", "onError:" + e.toString());
        }
    };

    /**
     * 产生Update对话框
     */
    private void showUpdateDialog() {
        // The dialog is shown before its content view is replaced, because the custom layout and
        // the findViewById calls act on the window that show() builds.
        AlertDialog dlgAlert = new AlertDialog.Builder(context).create();
        dlgAlert.show();
        //禁止点击外面消失
        dlgAlert.setCanceledOnTouchOutside(false);
        dlgAlert.getWindow().setContentView(R.layout.updateapp_alertdialog);
        ((TextView) dlgAlert.getWindow().findViewById(R.id.update_title)).setText(R.string.soft_update_info);
        // 修改#为换行
        String replace = updateInfo.get("info").replace("#", "\n");
        ((TextView) dlgAlert.getWindow().findViewById(R.id.update_content)).setText(replace);
        dlgAlert.getWindow().findViewById(R.id.button_yes).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Reset here, so a cancel from an earlier attempt does not stop the new
                        // download at once.
                        cancelled = false;
                        dlgAlert.dismiss();
                        showProgressDialog();
                    }
                });
        dlgAlert.getWindow().findViewById(R.id.button_no).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Declining posts message 5, which the handler ignores, and stores today's
                        // date so init skips the check until that date compares as earlier than
                        // the current day.
                        cancelled = true;
                        dlgAlert.dismiss();
                        Message message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                        UpdateChecker.isUpdating = false;
                        PreferenceUtil.putValue(context, "apk_loading", "false");
                        PartnerPrefs.getInstance().putString("soft_update_date", DateUtils.today());
                    }
                });
    }

    /**
     * 产生下载进度对话框
     */
    private void showProgressDialog() {
        progressDialog = new AlertDialog.Builder(context).create();
        progressDialog.show();
        // A first back press (not a repeat) asks for confirmation. Yes cancels the download and
        // closes the progress dialog; no only closes the question.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    final AlertDialog dlgAlert = new AlertDialog.Builder(context).create();
                    dlgAlert.show();
                    dlgAlert.getWindow().setContentView(R.layout.dialog_view);
                    ((TextView) dlgAlert.getWindow().findViewById(R.id.textView_info)).setText(R.string.uploading_stop_tip);

                    dlgAlert.getWindow().findViewById(R.id.button_yes).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    progressDialog.dismiss();
                                    cancelled = true;
                                    isUpdating = false;
                                    PreferenceUtil.putValue(context, "apk_loading", "false");
                                    dlgAlert.dismiss();
                                }
                            });
                    dlgAlert.getWindow().findViewById(R.id.button_no).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlgAlert.dismiss();
                                }
                            });
                }
                // Returning false leaves the key event to the dialog's default handling as well.
                return false;
            }
        });
        //禁止点击外面消失
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setContentView(R.layout.updateapp_softupdate_progress);
        ((TextView) progressDialog.getWindow().findViewById(R.id.update_title)).setText(R.string.soft_uploading);
        progressBar = (ProgressBar) progressDialog.getWindow().findViewById(R.id.update_progress);
        progressDialog.getWindow().findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                progressDialog.dismiss();
                cancelled = true;
                UpdateChecker.isUpdating = false;
                PreferenceUtil.putValue(context, "apk_loading", "false");
            }
        });
        // Started last, after progressBar is assigned, because the thread's first message 1 writes
        // to that bar.
        startDownload();
    }

    private void startDownload() {
        new DownloadThread().start();
    }

    /**
     * 安装APK
     */
    private void installApk() {
        // The name must match the one DownloadThread writes. If the file is missing, nothing
        // happens and no message is shown.
        File file = new File(saveDir, "FingerControl_" + updateInfo.get("version") + ".apk");
        if (file.exists()) {
            // A package whose name or signature differs from this app's is deleted, not passed to
            // the installer.
            if (!isSignedLikeInstalledApp(file)) {
                file.delete();
                ToastUtil.showShort("下载失败");
                return;
            }
            // 通过Intent安装APK文件
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");

            context.startActivity(intent);
        }
    }

    /**
     * True only when the archive's package name equals this app's and both signature arrays are
     * non-empty and equal element by element, in the same order. Any lookup failure returns false.
     * Example: same name but a different signing certificate gives false.
     */
    private boolean isSignedLikeInstalledApp(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Built without a Looper argument, so it runs on the thread that created this object;
     * DownloadThread relies on it to touch views. Codes: 1 progress, 2 done, 3 offer, 4 up to
     * date, 5 nothing, 6 missing file then 4, 7 failure, 8 and 9 show or hide loading, 10 slow
     * network. The cases that use loadingDialog need init to have run.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(downloadProgress);
                    break;
                case 2:
                    ToastUtil.showShort("下载完成");
                    // Flags are cleared before installApk, so a failed signature check still
                    // leaves no update marked as running.
                    UpdateChecker.isUpdating = false;
                    PreferenceUtil.putValue(context, "apk_loading", "false");
                    installApk();
                    break;
                case 3:
                    showUpdateDialog();
                    break;
                case 6:
                    isUpdating = false;
                    PreferenceUtil.putValue(context, "apk_loading", "false");
                    loadingDialog.hide();
                    ToastUtil.showShort("文件不存在");
                    // 继续执行case 4
                case 4:
                    UpdateChecker.isUpdating = false;
                    PreferenceUtil.putValue(context, "apk_loading", "false");
                    loadingDialog.hide();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // The up-to-date dialog appears at most once per instance. When it was already
                    // shown, control falls into case 5 and stops.
                    if (!isNewDialogShown) {
                        isNewDialogShown = true;
                        final AlertDialog dlgAlert = new AlertDialog.Builder(context).create();
                        dlgAlert.show();
                        dlgAlert.setCanceledOnTouchOutside(false);
                        dlgAlert.getWindow().setContentView(R.layout.updateapp_softupdate_isnew);
                        ((TextView) dlgAlert.getWindow().findViewById(R.id.update_title)).setText(R.string.soft_update_no);
                        dlgAlert.getWindow().findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlgAlert.dismiss();
                            }
                        });
                        break;
                    }
                case 5:
                    break;
                case 7:
                    isUpdating = false;
                    PreferenceUtil.putValue(context, "apk_loading", "false");
                    ToastUtil.showShort("下载失败");
                    loadingDialog.hide();
                    break;
                case 8:
                    loadingDialog.show();
                    break;
                case 9:
                    loadingDialog.hide();
                    break;
                case 10:
                    isUpdating = false;
                    PreferenceUtil.putValue(context, "apk_loading", "false");
                    ToastUtil.showShort("网络缓慢，请稍后尝试");
                    loadingDialog.hide();
                    break;
            }
        }
    };

    /**
     * 下载文件的线程
     */
    private class DownloadThread extends Thread {
        public void run() {
            try {
                // Without mounted external storage, nothing is downloaded and no message is sent;
                // only the final dismiss runs.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    saveDir = Environment.getExternalStorageDirectory() + "/";
                    Log.e("dev", updateInfo.get("url"));
                    URL url = new URL(updateInfo.get("url"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File directoryPath = new File(saveDir);
                    if (!directoryPath.exists()) {
                        directoryPath.mkdir();
                    }
                    File apkFile = new File(saveDir, "FingerControl_" + updateInfo.get("version") + ".apk");

                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    do {
                        int numRead = is.read(buf);
                        count += numRead;
                        // Example: with length 2048, after the first 1024-byte read count is 1024
                        // and progress is 50.
                        downloadProgress = (int) (((float) count / length) * 100);
                        //更新进度
                        handler.sendEmptyMessage(1);
                        // End of stream (read returns -1) sends message 2 and leaves the loop. A
                        // cancel leaves through the while test instead, with no message and a
                        // partial file left on disk.
                        if (numRead <= 0) {
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buf, 0, numRead);
                    } while (!cancelled);//点击取消就停止下载.
                    fos.close();
                    is.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(7);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(7);
            }
            progressDialog.dismiss(); //取消下载对话框显示
        }
    }

    /**
     * Posts the installed version code, five random digits and the app key as form fields;
     * checkCallback handles the reply.
     */
    public void checkVersion() {
        int versionCode = UiUtils.getVersionCode(context);
        new SignedRequestParams("http://upgrade.app.example/check");
        Map<String, String> params = new HashMap<>();
        params.put("vc", versionCode + "");
        params.put("rd", ValidateUtil.randomDigits(5));
        params.put("appkey", "YOUR_APP_KEY");
        ApiClient.postFormWithParams("http://upgrade.app.example/check", params, checkCallback);
    }

    /**
     * Stops a running download after its current read, and closes its progress dialog.
     */
    public void cancelDownload() {
        cancelled = true;
        // progressDialog stays null until the user has accepted an update.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Must be called first, because it sets the context and the loadingDialog that the handler and
     * callbacks use.
     */
    public void init(Context context) {
        this.context = context;
        loadingDialog = new LoadingDialog(this.context);

        String softUpdateDate = PartnerPrefs.getInstance().getString("soft_update_date", "");
        String nowTime = DateUtils.formatDay(new Date());
        // An empty saved date always leads to a check; any compareDates result other than -1 skips
        // it.
        if (StringUtils.isEmpty(softUpdateDate) ||
                (DateUtils.compareDates(softUpdateDate, nowTime, "yyyy-MM-dd") == -1)) { // 如果用户没有点击过确定不升级或超过一天没有升级，那么进行升级判断
            checkVersion();
        }
    }
}
