/*
 * Mutable record of one transfer: the url to fetch from and the savePath to write to, a key, name
 * and tag, plus state, priority, retry and size data and descriptive fields such as code, version,
 * title and md5. It has no logic of its own; callers set and read its fields through accessors.
 */
package com.talsavia.mobile.model;

/**
 * Only key, url, savePath, tag, state, totalSize, priority and iid have getters; the other fields
 * can be set but not read back through this class.
 */
public class TransferTask {

	private String key;
	private String name;
	private String savePath;
	private String url;
	private String tag;
	private int state;
	private int totalSize;
	private int retryCount;
	private long timestamp;

	private int priority;

	private String code;
	private int version;
	private String title;
	/**
	 * Size appears in three forms: totalSize as an int, fileSize as text and rawFileSize as a
	 * long.
	 */
	private String fileSize;
	private int manual;
	private long rawFileSize;
	private String md5;
	private int mobile;
	private int iid;

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getKey() {
		return key;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getUrl() {
		return url;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getTag() {
		return tag;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setManual(int manual) {
		this.manual = manual;
	}

	public void setRawFileSize(long rawFileSize) {
		this.rawFileSize = rawFileSize;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setMobile(int mobile) {
		this.mobile = mobile;
	}

	public void setIid(int iid) {
		this.iid = iid;
	}

	/**
	 * The item id of the mapping entry, used in the resource/item/<iid>/ request.
	 */
	public int getIid() {
		return iid;
	}

}
