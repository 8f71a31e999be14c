package com.talsavia.mobile.async;

import android.view.MotionEvent;
import android.view.View;

import app.download.DebugLog2;

class UpdateTouchListener implements View.OnTouchListener {
    final UpdateDialog dialog;

    UpdateTouchListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN) {
            DebugLog2.debug("dialog", "OnTouchListener action:" + action);
            String label = this.dialog.confirmButton.getText().toString();
            String apkPath = this.dialog.getUpgradeApkPath();
            DebugLog2.debug("dialog", "....setOnTouchListener....apkPath" + apkPath);
            if (dialog.updateLabel.equals(label)) {
                dialog.confirmButton.setText(dialog.updatingLabel);
                this.dialog.startDownload(apkPath);
                DebugLog2.debug("dialog", "OnTouchListener .updateText" + dialog.updateLabel);
            } else if (dialog.installLabel.equals(label)) {
                DebugLog2.debug("dialog", "OnTouchListener install apk");
                DebugLog2.debug("dialog", "OnTouchListener install apk apkPath:" + apkPath);
                if (dialog.verifySignature(dialog.bean.sign, apkPath)) {
                    DebugLog2.debug("dialog", "OnTouchListener install apk next to call install");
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
            DebugLog2.debug("dialog", "OnTouchListener..action:" + action);
        }
        return false;
    }

}
