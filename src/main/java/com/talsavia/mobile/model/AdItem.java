/*
 * Plain holder for an ad's id, poster, url and local path: the same fields as Ad, but without
 * parsing or path helpers.
 */
package com.talsavia.mobile.model;

public class AdItem {
	private int id;
	private String poster;
	private String url;
	private String path;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
