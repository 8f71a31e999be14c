/*
 * Acts on key presses on the confirm button according to its current label, with the same dispatch
 * as UpdateTouchListener. The one difference is that an install whose checksum fails closes the
 * dialog and empties the update directory.
 */
package com.talsavia.mobile.async;

import android.view.KeyEvent;
import android.view.View;

import app.download.HallDebugLog;

class UpdateKeyListener implements View.OnKeyListener {
    final UpdateDialog dialog;

    UpdateKeyListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        String label = this.dialog.confirmButton.getText().toString();
        final String apkPath = this.dialog.getUpgradeApkPath();
        // Only ACTION_DOWN of keys other than back and escape is handled, leaving those two to
        // UpdateDialog.onKeyDown. updatingLabel matches no branch, so presses during a download do
        // nothing.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(KeyEvent.KEYCODE_BACK != keyCode && KeyEvent.KEYCODE_ESCAPE != keyCode) {
                HallDebugLog.debug("dialog", "setOnKeyListener keyCode" + keyCode);
                if (dialog.updateLabel.equals(label)) {
                    dialog.confirmButton.setText(dialog.updatingLabel);
                    this.dialog.startDownload(apkPath);
                    HallDebugLog.debug("dialog", "...............updateText" + dialog.updateLabel);
                } else if (dialog.installLabel.equals(label)) {
                    HallDebugLog.debug("dialog", " install apk");
                    if (dialog.verifySignature(dialog.bean.sign, apkPath)) {

                        dialog.installApk(apkPath);
                    } else {
                        this.dialog.closeDialog();
                        dialog.clearUpdateDir();
                    }
                } else if (dialog.skipLabel.equals(label)) {
                    if (this.dialog.listener != null) {
                        dialog.listener.onDialogClosed(dialog);
                        dialog.listener = null;
                    }

                    this.dialog.dismiss();
                }
            }

        }
        // Returning false lets the button's default key handling run as well.
        return false;
    }

}
