/*
 * Plain holder that is filled through setters and read by InstallTaskManager. code and version
 * name the install and its events, path is the archive that is read, and installDir is the root
 * the entries are written under.
 */
package app.download;

/**
 * A .ptk to unpack: its code and version, the archive path, the directory it goes to and the
 * type (0 installs to the sdcard, 1 to a directory the user chose).
 */
public class InstallTask {
	private String code;
	private String path;
	private String installDir;
	/**
	 * Defaults to 0 when setVersion is not called; it also goes into the renamed apk's file name.
	 */
	private int version;
	private int type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getInstallDir() {
		return installDir;
	}

	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setType(int type) {
		this.type = type;
	}
}
