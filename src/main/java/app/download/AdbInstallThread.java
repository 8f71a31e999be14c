/*
 * Installs an APK by piping adb commands into a child "sh" process on a background thread, so the
 * caller never blocks on the install. The shell's exit status is the status of its last command,
 * the install. Only a zero status sends an "install_by_adb" broadcast carrying the code and
 * version parsed from the APK path.
 */
package app.download;

import android.content.Intent;
import android.os.Bundle;

import com.talsavia.mobile.PtApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

final class AdbInstallThread extends Thread {
	final File apkFile;

	AdbInstallThread(File apkFile) {
		super();
		this.apkFile = apkFile;
	}

	@Override
	public void run() {
		String[] adbInstallCmds = {
				"adb connect 127.0.0.1",
				"adb -s 127.0.0.1:5555 install -r "
						+ shellQuote(apkFile.getAbsolutePath()) };
		try {
			Process process = Runtime.getRuntime().exec("sh");
			DataOutputStream dos = new DataOutputStream(
					process.getOutputStream());
			for (String singleCmd : adbInstallCmds) {
				// getBytes keeps multi-byte characters in the path intact, where writeBytes would
				// drop the high byte of each char.
				dos.write(singleCmd.getBytes());
				dos.writeBytes("\n");
				dos.flush();
			}
			// Without "exit" the shell would keep reading stdin and waitFor would never return.
			dos.writeBytes("exit\n");
			dos.flush();

			try {
				int result = process.waitFor();
				HallDebugLog.debug(AppInstaller.TAG + "install result :"
						+ result);
				if (result == 0) {// 安装命令执行成功
					Intent broadCastIntent = new Intent();
					broadCastIntent.setAction("com.talsavia.ptgam.install_by_adb");

					Bundle b = new Bundle();
					b.putString("code",
							AppPathUtil.getCodeFromPath(apkFile.getPath()));
					b.putInt("version",
							AppPathUtil.getVersionFromPath(apkFile.getPath()));
					broadCastIntent.putExtras(b);
					PtApplication.getInstance().sendBroadcast(broadCastIntent);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			dos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell sees
	 * one literal word; for example, /a/b'c.apk becomes '/a/b'\''c.apk'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
