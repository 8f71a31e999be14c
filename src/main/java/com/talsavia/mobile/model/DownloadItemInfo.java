/*
 * Mutable description of one downloadable file: title, name, local and remote locations, size,
 * version, md5, checksum and index. remoteUrl has a getter but no setter in this class.
 */
package com.talsavia.mobile.model;

public class DownloadItemInfo {
	private String title;
	private String name;
	private String localPath;
	private String remoteUrl;
	/**
	 * Stored as an int, so it cannot exceed Integer.MAX_VALUE.
	 */
	private int size;
	private String version;
	private String md5;
	private int index;

	private String checksum;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getSize() {
		return size;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMd5() {
		return md5;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getChecksum() {
		return checksum;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

}
