/*
 * Receives the response to UpdateDialog.startDownload and drives that dialog's widgets. onProgress
 * moves the progress bar, and onSuccess writes the body to apkPath, sets its permissions and
 * checks it against bean.sign. Every failure path re-enables the confirm button with skipLabel and
 * shows errorText. The listeners read the button's text to choose the next action, so the label
 * set here decides whether the next press installs or dismisses.
 */
package com.talsavia.mobile.async;

import android.view.View;

import app.download.HallDebugLog;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

class ApkDownloadHandler extends AsyncHttpResponseHandler {
    final UpdateDialog dialog;
    final String apkPath;

    ApkDownloadHandler(UpdateDialog dialog, String apkPath) {
        this.dialog = dialog;
        this.apkPath = apkPath;
    }

    /**
     * startDownload left the button disabled, so it is re-enabled here, and with skipLabel the
     * next press dismisses the dialog.
     */
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        dialog.confirmButton.setFocusable(true);
        dialog.confirmButton.setFocusableInTouchMode(true);
        dialog.confirmButton.setEnabled(true);
        dialog.confirmButton.setText(dialog.skipLabel);
        dialog.errorText.setVisibility(View.VISIBLE);
    }

    public void onProgress(int bytesWritten, int totalSize) {
        super.onProgress(bytesWritten, totalSize);

        try {
            // The product is computed as a long because bytesWritten times 100 overflows an int
            // above about 21 MB. For example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 /
            // 60,000,000 = 50. A totalSize of 0 throws ArithmeticException and lands in the catch.
            HallDebugLog.debug("dialog", "onProgress....bytesWritten:" + bytesWritten + " totalSize:" + totalSize + " progress" + (long) bytesWritten * 100 / totalSize);
            this.dialog.progressBar.setProgress((int) ((long) bytesWritten * 100 / totalSize));
        } catch (Exception e) {
            e.printStackTrace();
            // This literal equals skipLabel, so after a progress error the listeners treat the
            // next press as skip.
            this.dialog.confirmButton.setText("跳过");
        }

    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        HallDebugLog.debug("dialog", " apk bytes length:" + responseBody.length);
        File apkFile = new File(this.apkPath);
        try {
            FileOutputStream stream = new FileOutputStream(apkFile);
            try {
                stream.write(responseBody);
                stream.flush();
            } finally {
                stream.close();
            }
            this.dialog.progressBar.setProgress(100);
            // Makes the file readable and executable by everyone, clears write permission for all
            // users, then gives write back to the owner only.
            apkFile.setReadable(true, false);
            apkFile.setExecutable(true, false);
            apkFile.setWritable(false, false);
            apkFile.setWritable(true, true);
            dialog.confirmButton.setFocusable(true);
            dialog.confirmButton.setFocusableInTouchMode(true);
            dialog.confirmButton.setEnabled(true);
            // The checksum against bean.sign decides the label: installLabel on a match, otherwise
            // skipLabel with an error message, and the file stays on disk.
            if(this.dialog.verifySignature(dialog.bean.sign, this.apkPath)) {
                dialog.confirmButton.setText(dialog.installLabel);
            } else {
                dialog.confirmButton.setText(dialog.skipLabel);
                dialog.errorText.setText("校验失败");
                dialog.errorText.setVisibility(View.VISIBLE);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dialog.confirmButton.setFocusable(true);
            dialog.confirmButton.setFocusableInTouchMode(true);
            dialog.confirmButton.setEnabled(true);
            dialog.confirmButton.setText(dialog.skipLabel);
            dialog.errorText.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
            dialog.confirmButton.setFocusable(true);
            dialog.confirmButton.setFocusableInTouchMode(true);
            dialog.confirmButton.setEnabled(true);
            dialog.confirmButton.setText(dialog.skipLabel);
            dialog.errorText.setVisibility(View.VISIBLE);
        }
    }
}
