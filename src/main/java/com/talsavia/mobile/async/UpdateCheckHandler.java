/*
 * Parses the update-check response with Gson into the shared ImageService.updateBean and builds a
 * summary JSON that includes the apk path. It then compares the bean's version with the installed
 * version code. If the server version is newer, it writes the summary to the upgrade JSON file and
 * shows an update dialog, unless the "last_time" preference already holds today's date. Otherwise
 * it finishes the check, and a failed request also calls finishUpdateCheck. Processing errors
 * record a stat and send message 15 or 7, which report progress 15,1000 or 11,1000.
 */
package com.talsavia.mobile.async;

import android.content.Context;
import android.content.SharedPreferences;

import app.download.SyncLog;
import app.download.ResourcePaths;
import app.download.VersionCodeUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talsavia.mobile.extension.Sync;
import com.talsavia.mobile.model.UpdateBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONStringer;

class UpdateCheckHandler extends AsyncHttpResponseHandler {

	final ImageService service;

	UpdateCheckHandler(ImageService service) {
		super();
		this.service = service;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		SyncLog.info("SyncResource", "async update failed" + error
				.getMessage());
		service.finishUpdateCheck();
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		if (statusCode == 200) {
			try {
				SyncLog.info("SyncResource", "onSuccess asyncUpdate TimerMillis = "
						+ (System.currentTimeMillis() - service.startTime) / service.timeDivisor);
				service.currentPath = "upgrade/check/";
				service.notifyProgress(1, 100);
				Gson gson = new Gson();
				// The fresh UpdateBean only supplies the class for Gson; fromJson replaces it with
				// the parsed object.
				ImageService.updateBean = new UpdateBean();
				ImageService.updateBean = gson.fromJson(new String(responseBody),
						ImageService.updateBean.getClass());
				JSONStringer json = new JSONStringer();
				json.object();
				json.key("version");
				json.value(ImageService.updateBean.version);
				json.key("versionname");
				json.value(ImageService.updateBean.versionname);
				json.key("summay");
				json.value(ImageService.updateBean.summary);
				json.key("sign");
				json.value(ImageService.updateBean.sign);
				json.key("file");
				// The file that the update dialog downloads the apk to.
				json.value(ImageService.apkDir + UpdateDialog.apkFileName);
				json.key("timestamp");
				json.value(ImageService.updateBean.timestamp);
				json.key("fileSize");
				json.value(ImageService.updateBean.filesize);
				json.endObject();
				SyncLog.debug(" summary:" + ImageService.updateBean.summary
						+ ",versionName:" + ImageService.updateBean.versionname
						+ ",responseBody.length:" + responseBody.length
						+ ",bean.url:" + ImageService.updateBean.url
						+ ",filesize" + ImageService.updateBean.filesize);
				int version_code = VersionCodeUtil
						.getVersionCode(ImageService.packageName,service);
				// Only a strictly greater server version counts as an update; an equal version
				// takes the no-update branch.
				if (version_code < ImageService.updateBean.version) {
					File file = new File(ImageService.basePath + ResourcePaths.upgradeJson
							+ ImageService.fileSuffix);
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(json.toString().getBytes());
						fos.flush();
					} finally {
						fos.close();
					}
					UpdateDialogClosedHandler skipHandler = new UpdateDialogClosedHandler(this);

					try {
						SharedPreferences preference = ImageService.appContext
								.getSharedPreferences("store_update_pre",
										Context.MODE_PRIVATE);
						// If the preferences come back null, neither the dialog nor
						// finishUpdateCheck runs.
						if (preference != null) {
							// A missing entry defaults to "1970-1-1", which cannot match today's
							// yyyy-MM-dd date, so a first check shows the dialog.
							String last_time = preference.getString(
									"last_time", "1970-1-1");
							long curMillis = System.currentTimeMillis();
							Date curDate = new Date(curMillis);
							// The date uses the device's default time zone, so checks at 23:59 and
							// at 00:01 compare different days.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							String cur_time = sdf.format(curDate);
							if (!cur_time.equals(last_time)) {
								UpdateDialog dialog = new UpdateDialog(
										Sync.mainContext,
										Sync.mainContext
												.getResources()
												.getIdentifier(
														"MyDialog",
														"style",
														Sync.mainContext
																.getPackageName()),
										ImageService.updateBean, ImageService.apkDir, skipHandler);
								dialog.setCanceledOnTouchOutside(false);
								// Once the dialog is shown, this method does not call
								// finishUpdateCheck.
								dialog.show();
							} else {
								SyncLog.debug("SyncResource",
										"current day do not need to upgrade");
								service.finishUpdateCheck();
							}
						}
					} catch (Exception e) {
						// Without the dialog the sync ends here.
						e.printStackTrace();
						service.finishUpdateCheck();
					}
				} else {
					service.onNoUpdate();
					service.finishUpdateCheck();
				}
			} catch (FileNotFoundException e) {
				// An I/O error, for example while writing the upgrade file, records stat 21 with
				// code 4 and sends message 15. That reports 15,1000 instead of calling
				// finishUpdateCheck.
				service.recordStat(21, 4, statusCode);
				service.currentPath = "upgrade/check/";
				service.handler.sendEmptyMessage(15);
				e.printStackTrace();
			} catch (IOException e) {
				service.recordStat(21, 4, statusCode);
				service.currentPath = "upgrade/check/";
				service.handler.sendEmptyMessage(15);
				e.printStackTrace();
			} catch (Exception e) {
				// Any other error lands here, for example malformed JSON, or an empty body for
				// which fromJson returns null so reading its version throws NullPointerException.
				// It records code 3 and sends message 7, which reports 11,1000.
				SyncLog.debug("SyncResource", "Found Exception in asyncUpdate:"
						+ e.getMessage());
				service.recordStat(21, 3, statusCode);
				service.currentPath = "upgrade/check/";
				service.handler.sendEmptyMessage(7);
				e.printStackTrace();
			}finally{
				SyncLog.debug("SyncResource", "Finally reset running flag");
			}
		} else {
			// A non-200 success ends the sync like a failed check.
			SyncLog.debug("SyncResource", "Finally reset running flag");
			service.finishUpdateCheck();
		}
	}
}
