/*
 * Acts on touches of the confirm button according to its current label. Update starts the
 * download, install runs the installer only if the checksum matches, and skip notifies the
 * listener once and dismisses.
 */
package com.talsavia.mobile.async;

import android.view.MotionEvent;
import android.view.View;

import app.download.HallDebugLog;

class UpdateTouchListener implements View.OnTouchListener {
    final UpdateDialog dialog;

    UpdateTouchListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Only the first contact of a gesture is acted on; later move and up events are just
        // logged.
        if(action == MotionEvent.ACTION_DOWN) {
            HallDebugLog.debug("dialog", "OnTouchListener action:" + action);
            String label = this.dialog.confirmButton.getText().toString();
            String apkPath = this.dialog.getUpgradeApkPath();
            HallDebugLog.debug("dialog", "....setOnTouchListener....apkPath" + apkPath);
            if (dialog.updateLabel.equals(label)) {
                dialog.confirmButton.setText(dialog.updatingLabel);
                this.dialog.startDownload(apkPath);
                HallDebugLog.debug("dialog", "OnTouchListener .updateText" + dialog.updateLabel);
            } else if (dialog.installLabel.equals(label)) {
                HallDebugLog.debug("dialog", "OnTouchListener install apk");
                HallDebugLog.debug("dialog", "OnTouchListener install apk apkPath:" + apkPath);
                // A failing checksum does nothing here and leaves the dialog open, unlike the key
                // path, which closes it and clears the directory.
                if (dialog.verifySignature(dialog.bean.sign, apkPath)) {
                    HallDebugLog.debug("dialog", "OnTouchListener install apk next to call install");
                    this.dialog.installApk(apkPath);
                }
            } else if (dialog.skipLabel.equals(label)) {
                if (this.dialog.listener != null) {
                    dialog.listener.onDialogClosed(dialog);
                    dialog.listener = null;
                }

                this.dialog.dismiss();
            }
        } else {
            HallDebugLog.debug("dialog", "OnTouchListener..action:" + action);
        }
        // Returning false leaves the touch to the button's own handling.
        return false;
    }

}
