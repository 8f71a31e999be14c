/*
 * Turns a JSON download response into a plain holder of download URL, code, version, sizes,
 * signature, title and manual flag. fromJson reads the top-level "manual" flag and "apps" array,
 * takes values only from the first app entry, and always returns an object, which keeps its
 * default null and zero fields when the data is unusable. Callers then read the values through the
 * getters.
 */
package app.download;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo {

	private static final String TAG = DownloadInfo.class.getSimpleName();

	private int manual;
	private String url, code, title, sign;
	private int versionCode;
	private String fileSize, rawFileSize, versionName;

	public static DownloadInfo fromJson(String responseString) {
		DownloadInfo downloadInfo = new DownloadInfo();
		try {
			JSONObject ob = new JSONObject(responseString);
			boolean manual = ob.getBoolean("manual");
			JSONArray apps = ob.getJSONArray("apps");
			// With an empty "apps" array nothing is set, so even a true "manual" flag comes back
			// as 0.
			if (apps.length() >= 1) {
				JSONObject app = apps.getJSONObject(0);
				String url = "";
				// A missing or false "ssl" key selects "file_url" instead of "sslfile_url".
				if (app.has("ssl") && app.getBoolean("ssl")) {
					url = app.getString("sslfile_url");
				} else {
					url = app.getString("file_url");
				}

				String code = app.getString("code");
				int version = app.getInt("version");
				String versionname = app.getString("versionname");
				String size = app.getString("filesize_s");
				// Read as a long and stored as text, so 1048576 becomes "1048576".
				String rawFileSize = String.valueOf(app.getLong("rawfilesize"));
				String sign = app.getString("filesign");
				String title = app.getString("title");

				TaggedLog.log(TAG + ".......download.......**********...manual:" + manual + "...url:" + url
						+ "...code:" + code + "...versionCode:" + version + "...size:" + size + "...sign:" + sign
						+ "...title:" + title + "...rawFileSize:" + rawFileSize + "....versionName:" + versionname);
				// Setters run only after every key was read, so a missing or mistyped key throws
				// first and leaves all fields at their defaults rather than half filled.
				downloadInfo.setUrl(url);
				downloadInfo.setCode(code);
				downloadInfo.setVersionCode(version);
				downloadInfo.setVersionName(versionname);
				downloadInfo.setFileSize(size);
				downloadInfo.setRawFileSize(rawFileSize);
				downloadInfo.setTitle(title);
				downloadInfo.setSign(sign);
				// Stored as an int flag: true becomes 1, false becomes 0.
				downloadInfo.setManual(manual ? 1 : 0);
			}
		} catch (JSONException e) {
			// The error is only printed, and the caller gets the default-valued object.
			e.printStackTrace();
		}
		return downloadInfo;
	}

	public int getManual() {
		return manual;
	}

	public void setManual(int manual) {
		this.manual = manual;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSign() {
		return sign;
	}

	public void setRawFileSize(String rawFileSize) {
		this.rawFileSize = rawFileSize;
	}

	public String getTitle() {
		return title;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getRawFileSize() {
		return rawFileSize;
	}

}
