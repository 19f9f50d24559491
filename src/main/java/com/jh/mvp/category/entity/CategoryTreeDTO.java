/*
 * Serializable category node with nested children and two UI flags, expand and selected; in this
 * class the flags have only setters.
 */
package com.jh.mvp.category.entity;

import java.io.Serializable;
import java.util.List;

public class CategoryTreeDTO implements Serializable {

	private String id;
	private String name;
	/**
	 * Children are of the same type, so the tree can nest to any depth.
	 */
	private List<CategoryTreeDTO> childList;
	private boolean expand;
	private boolean selected;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<CategoryTreeDTO> getChildList() {
		return childList;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
