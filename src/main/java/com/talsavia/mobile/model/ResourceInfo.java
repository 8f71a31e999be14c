/*
 * Simple value holder for a resource entry: a numeric id and rank, with icon and label strings,
 * reached through accessors.
 */
package com.talsavia.mobile.model;

public class ResourceInfo {
	private int id;
	private String icon;
	private String label;
	private int rank;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public int getRank() {
		return rank;
	}

	public String getIcon() {
		return icon;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
