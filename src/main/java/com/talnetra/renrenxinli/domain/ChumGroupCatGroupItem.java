package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * Groups ChumGroupItem entries under a category title and carries a selection flag. The
 * no-argument constructor leaves the title and list null and the flag false.
 */
public class ChumGroupCatGroupItem extends DomainObject {
	private String catTitle;
	private ArrayList<ChumGroupItem> childItems;
	
	private boolean select;
	
	public ChumGroupCatGroupItem(){
		
	}

	/**
	 * The list reference is stored as it is and is not copied.
	 */
	public ChumGroupCatGroupItem(String catTitle,
			ArrayList<ChumGroupItem> childItems) {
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

	public ArrayList<ChumGroupItem> getChildItems() {
		return childItems;
	}

	public void setChildItems(ArrayList<ChumGroupItem> childItems) {
		this.childItems = childItems;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
	
}
