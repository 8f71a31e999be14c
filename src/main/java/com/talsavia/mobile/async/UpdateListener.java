/*
 * Callback run when an UpdateDialog is closed by back, skip or a failed install check.
 */
package com.talsavia.mobile.async;

public interface UpdateListener {
    public void onDialogClosed(UpdateDialog dialog);
}
