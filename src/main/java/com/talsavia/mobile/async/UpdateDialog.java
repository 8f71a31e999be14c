/*
 * Shows an available app update from an UpdateBean, downloads its APK into updatePath, checks the
 * file against bean.sign and starts the system installer. The confirm button's text acts as the
 * dialog's state: updateLabel starts a download, updatingLabel ignores presses, installLabel
 * installs and skipLabel closes. UpdateKeyListener, UpdateTouchListener and ApkDownloadHandler all
 * read or set that text. Each closing path calls the UpdateListener and then nulls it, so it is
 * told at most once.
 */
package com.talsavia.mobile.async;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.HallDebugLog;
import app.download.FileChecksum;
import app.download.ScreenSize;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.model.HttpClientHolder;
import com.talsavia.mobile.model.UpdateBean;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateDialog extends Dialog {
    private Context context;
    /**
     * Update description that supplies url, sign, summary, versionname and filesize.
     */
    UpdateBean bean;
    private String updatePath;
    UpdateListener listener;
    Button confirmButton;
    TextView errorText;
    ProgressBar progressBar;
    private LinearLayout contentLayout;
    private TextView updateContentText;
    private TextView versionText;
    private TextView sizeText;
    /**
     * These texts are matched with equals against the button text, so any change must stay
     * consistent for the handler and both listeners.
     */
    String installLabel = "安装";
    String updateLabel = "更新";
    String updatingLabel = "更新中";
    String skipLabel = "跳过";

    /**
     * Fixed name of the downloaded file inside updatePath, so only one update file is kept at a
     * time.
     */
    static String apkFileName = "putaogame_upgrade_apk.apk";

    public UpdateDialog(Context context, int theme, UpdateBean bean, String updatePath, UpdateListener listener) {
        super(context, theme);
        this.context = context;
        this.bean = bean;
        this.updatePath = updatePath;
        this.listener = listener;
        // The directory is created and given permissions before onCreate looks for an existing
        // file there.
        this.prepareUpdateDir(this.updatePath);
    
        try {
            SharedPreferences prefs = this.context.getSharedPreferences("store_update_pre", Context.MODE_PRIVATE);
            if(prefs != null) {
                long curTime = System.currentTimeMillis();
                Date date = new Date(curTime);
                // Today's date is stored as a yyyy-MM-dd string under last_time; preference errors
                // are only logged.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String lastCheckDate = format.format(date);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_time", lastCheckDate);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    
    }

    /**
     * Rounds up to two decimals. 2,621,440 bytes gives 2.5 and "2.5MB"; 512,000 bytes gives 0.49
     * MB, which is not above 1, so it prints "500.0KB". Exactly 1,048,576 bytes gives 1.0 and
     * therefore "1024.0KB".
     */
    public static String formatSize(long bytes) {
        BigDecimal size = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1048576);
        float mb = size.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        return mb > 1.0F?mb + "MB":size.divide(new BigDecimal(1024), 2, BigDecimal.ROUND_UP).floatValue() + "KB";
    }

    /**
     * Notifies the listener first, then clears it so later close paths don't call it again.
     */
    final void closeDialog() {
        if (this.listener != null) {
            this.listener.onDialogClosed(this);
            this.listener = null;
        }
        this.dismiss();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the application context.
     * When PtApplication.get returns null nothing is launched, and failures are only logged.
     */
    void installApk(String path) {
        HallDebugLog.debug("dialog", "..installUpgradeFile......apkPath" + path);

        try {
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            Context context = PtApplication.get();
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final boolean verifySignature(String sign, String path) {
        return FileChecksum.matchesFileMd5(sign, path);
    }

    final String getUpgradeApkPath() {
        // Collapses a doubled separator, so an updatePath ending in "/" still yields a single
        // slash before the file name; any other "//" in the path is collapsed too.
        String path = (this.updatePath + File.separator + this.apkFileName).replace("//", "/");
        HallDebugLog.debug("dialog", "....getUpgradeApkPath..path:" + path);
        return path;
    }

    /**
     * The directory gets the same permissions as the downloaded file: readable and executable by
     * all, writable by the owner only. A newly created directory passes through both blocks.
     */
    private void prepareUpdateDir(String updateApkPath) {
        File file = new File(updateApkPath);
        HallDebugLog.debug("dialog", "...........updateApkPath:" + updateApkPath);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            HallDebugLog.debug("dialog", "...........mkDirs:" + result);
            file.setReadable(true, false);
            file.setWritable(false, false);
            file.setWritable(true, true);
            file.setExecutable(true, false);
        }
        if (file.exists()) {
            file.setReadable(true, false);
            file.setWritable(false, false);
            file.setWritable(true, true);
            file.setExecutable(true, false);
        }
    }

    /**
     * Deletes every entry in updatePath. If the path isn't a listable directory, list returns
     * null, and the resulting exception in the loop is caught and logged.
     */
    final void clearUpdateDir() {
        try {
            if (this.updatePath != null) {
                File files = new File(this.updatePath);
                String[] filePaths = files.list();
                for (int m = 0; m < filePaths.length; ++m) {
                    files = new File(this.updatePath, filePaths[m]);
                    files.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The button is disabled before the request, so no press can start a second download until
     * ApkDownloadHandler re-enables it.
     */
    final synchronized void startDownload(String apkSavePath) {
        confirmButton.setFocusable(false);
        confirmButton.setFocusableInTouchMode(false);
        confirmButton.setEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
        HttpClientHolder.getClient().get(bean.url, new ApkDownloadHandler(this, apkSavePath));
    }

    /**
     * Builds the same path as getUpgradeApkPath.
     */
    private boolean hasUpdateFile() {
        String path = (this.updatePath + File.separator + this.apkFileName).replace("//", "/");
        File file = new File(path);
        HallDebugLog.debug("dialog", "....isUpdateFileExist..file path:" + file.getAbsolutePath());
        return file.exists();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen types 1, 2 and 3 select layouts of different sizes, looked up by name; any other
        // value sets no layout.
        int type = ScreenSize.getScreenType(context);
        if (1 == type) {
            this.setContentView(this.context.getResources().getIdentifier("custom_progress_dialog", "layout", this.context.getPackageName()));
        } else if (2 == type) {
            this.setContentView(this.context.getResources().getIdentifier("custom_progress_dialog_720", "layout", this.context.getPackageName()));
        } else if (3 == type) {
            this.setContentView(this.context.getResources().getIdentifier("custom_progress_dialog_480", "layout", this.context.getPackageName()));
        }

        HallDebugLog.debug("dialog", "screen type" + type);
        this.contentLayout = (LinearLayout)this.findViewById(this.context.getResources().getIdentifier("custom_progress_content_layout", "id", this.context.getPackageName()));
        this.updateContentText = (TextView)this.findViewById(this.context.getResources().getIdentifier("custom_progress_update_content_txt", "id", this.context.getPackageName()));
        this.versionText = (TextView)this.findViewById(this.context.getResources().getIdentifier("custom_progress_update_version", "id", this.context.getPackageName()));
        this.sizeText = (TextView)this.findViewById(this.context.getResources().getIdentifier("custom_progress_update_size", "id", this.context.getPackageName()));
        this.errorText = (TextView)this.findViewById(this.context.getResources().getIdentifier("custom_progress_error_txt", "id", this.context.getPackageName()));
        this.confirmButton = (Button)this.findViewById(this.context.getResources().getIdentifier("custom_progress_confirm", "id", this.context.getPackageName()));
        this.progressBar = (ProgressBar)findViewById(this.context.getResources().getIdentifier("custom_progress_bar", "id", this.context.getPackageName()));
        this.progressBar.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 10;
        this.updateContentText.setText(this.bean.summary);
        this.versionText.setText("版本 : " + this.bean.versionname);
        this.sizeText.setText("大小 : " + formatSize(this.bean.filesize));
        HallDebugLog.debug("dialog", "........updateApkPath......" + this.updatePath);
        boolean isUpdateFileExist = this.hasUpdateFile();
        HallDebugLog.debug("dialog", "........isUpdateFileExist......upgradeApkExist:" + isUpdateFileExist);
        // An existing file is offered for install only if its checksum matches; otherwise the
        // directory is emptied and the button offers a fresh download.
        if(isUpdateFileExist  && this.verifySignature(this.bean.sign , this.getUpgradeApkPath())) {
            this.confirmButton.setText(this.installLabel);
        } else {
            this.clearUpdateDir();
            this.confirmButton.setText(this.updateLabel);
        }

        if(progressBar != null) {
            this.confirmButton.setOnKeyListener(new UpdateKeyListener(this));
            this.confirmButton.setOnTouchListener(new UpdateTouchListener(this));
        }


    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and escape notify the listener once, then default handling runs as for any other
        // key.
        if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_ESCAPE == keyCode) {
            if (this.listener != null) {
                this.listener.onDialogClosed(this);
                this.listener = null;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
