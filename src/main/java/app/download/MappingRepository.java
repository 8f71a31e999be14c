/*
 * Looks up download details in the JSON array stored at mapping.j in the app's data directory.
 * Both finders read the whole file through readMappingJson and consider only entries with subtype
 * "i" and kind 1. They build a TransferTask from the entry whose iid or code matches. The scan
 * never breaks, so with duplicate matches the last one wins.
 */
package app.download;

import android.content.Context;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.model.TransferTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappingRepository {
	public static String TAG = MappingRepository.class.getSimpleName();

	/**
	 * Returns null when nothing matches or the file is absent. A missing file gives "", which
	 * makes the JSONArray constructor throw.
	 */
	public static TransferTask findPackageById(int id) {
		TransferTask task = null;

		String json = readMappingJson();
		MappingLog.log(TAG + " ---json---: " + json);

		if (json != null) {
			try {
				JSONArray ja = new JSONArray(json);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jobj = ja.getJSONObject(i);
					String subtype = jobj.getString("subtype");

					if (("i".equals(subtype))
							&& (jobj.getInt("kind") == 1)) {
						int iid = jobj.getInt("iid");

						if (id == iid) {
							task = new TransferTask();
							String code = jobj.getString("code");
							String url = jobj.getString("downloadurl");
							int version = jobj.getInt("version");
							String fileSize = jobj.getString("filesize");
							String md5 = jobj.getString("md5");
							String title = jobj.getString("title");
							long rawFileSize = jobj.getLong("rawFilesize");
							int manual = jobj.getInt("manual");
							int mobile = jobj.getInt("mobile");

							task.setCode(code);
							task.setVersion(version);
							task.setTitle(title);
							task.setUrl(url);
							task.setFileSize(fileSize);
							task.setManual(manual);
							task.setRawFileSize(rawFileSize);
							task.setMd5(md5);
							task.setMobile(mobile);
							task.setIid(iid);

							MappingLog.log(TAG + " ------code: " + code
									+ " version:" + version + " fileSize:"
									+ fileSize + " md5:" + md5 + " title:"
									+ title + " rawFileSize:" + rawFileSize
									+ title + " manual:" + manual + title
									+ " url:" + url);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return task;
	}

	public static String getMappingPath() {
		Context context = PtApplication.getInstance();
		// The parent of getFilesDir is the app's private data directory.
		String dataDir = context.getFilesDir().getParent();
		// data/data/{package_name}/man/mapping.j
		return (dataDir + File.separator + "man" + File.separator + "mapping.j");
	}

	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Matches by exact, case-sensitive code; code must not be null because equals is called on it.
	 */
	public static TransferTask findPackageByCode(String code) {
		TransferTask task = null;
		String json = readMappingJson();

		MappingLog.log(TAG + " ---json---: " + json);

		if (json != null) {
			try {
				JSONArray ja = new JSONArray(json);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jobj = ja.getJSONObject(i);
					String subtype = jobj.getString("subtype");

					if (("i".equals(subtype))
							&& (jobj.getInt("kind") == 1)) {
						String tmpCode = jobj.getString("code");
						if (code.equals(tmpCode)) {// 找到库中的应用
							task = new TransferTask();
							String url = jobj.getString("downloadurl");
							int version = jobj.getInt("version");
							String fileSize = jobj.getString("filesize");
							String md5 = jobj.getString("md5");
							String title = jobj.getString("title");
							long rawFileSize = jobj.getLong("rawFilesize");
							int manual = jobj.getInt("manual");
							int mobile = jobj.getInt("mobile");
							int iid = jobj.getInt("iid");

							// The argument is used here, which is equal to tmpCode at this point.
							task.setCode(code);
							task.setVersion(version);
							task.setTitle(title);
							task.setUrl(url);
							task.setFileSize(fileSize);
							task.setManual(manual);
							task.setRawFileSize(rawFileSize);
							task.setMd5(md5);
							task.setMobile(mobile);
							task.setIid(iid);

							MappingLog.log(TAG + " ------tmpCode: " + tmpCode
									+ " version:" + version + " fileSize:"
									+ fileSize + " md5:" + md5 + " title:"
									+ title + " rawFileSize:" + rawFileSize
									+ title + " manual:" + manual + title
									+ " url:" + url);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return task;
	}

	/**
	 * Never returns null: a missing or unreadable file yields an empty or partial string.
	 */
	public static String readMappingJson() {
		String filePath = getMappingPath();

		StringBuffer sb = new StringBuffer();
		if (fileExists(filePath)) {
			try {
				FileInputStream fis = new FileInputStream(filePath);
				try {
					Reader reader = new InputStreamReader(fis, "utf-8");
					BufferedReader br = new BufferedReader(reader);
					String line;
					while ((line = br.readLine()) != null) {
						// Lines are joined without separators, which JSON tolerates since newlines
						// only separate tokens.
						sb.append(line);
					}
					reader.close();
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

		}
		return sb.toString();
	}

}
