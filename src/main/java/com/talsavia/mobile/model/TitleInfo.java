/*
 * Simple value holder pairing a numeric id with a name and a title string, each with its own
 * getter and setter.
 */
package com.talsavia.mobile.model;

public class TitleInfo {
	private int id;
	private String name;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
