package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * Groups a list of MiQuanItem under a category title and carries a selection flag, which is false
 * until it is set.
 */
public class ChumCircleCatGroupItem extends DomainObject {
	private String catTitle;
	private ArrayList<MiQuanItem> childItems;
	private boolean select;
	
	public ChumCircleCatGroupItem() {
		super();
	}

	/**
	 * The list reference is stored as it is, so later changes made by the caller show up here.
	 */
	public ChumCircleCatGroupItem(String catTitle,
			ArrayList<MiQuanItem> childItems) {
		super();
		this.catTitle = catTitle;
		this.childItems = childItems;
	}

	public String getCatTitle() {
		return catTitle;
	}

	public void setCatTitle(String catTitle) {
		this.catTitle = catTitle;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this group.
	 */
	public ArrayList<MiQuanItem> getChildItems() {
		return childItems;
	}

	public void setChildItems(ArrayList<MiQuanItem> childItems) {
		this.childItems = childItems;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
