/*
 * Holds a child entry with a title and a second text value, set either through the constructor or
 * through the setters.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

public class ChumCircleCatChildItem extends DomainObject {
	private String childTitle;
	private String childNodule;
	
	
	public ChumCircleCatChildItem() {
		super();
	}
	/**
	 * The no-argument constructor leaves both fields null.
	 */
	public ChumCircleCatChildItem(String childTitle, String childNodule) {
		super();
		this.childTitle = childTitle;
		this.childNodule = childNodule;
	}
	public String getChildTitle() {
		return childTitle;
	}
	public void setChildTitle(String childTitle) {
		this.childTitle = childTitle;
	}
	public String getChildNodule() {
		return childNodule;
	}
	public void setChildNodule(String childNodule) {
		this.childNodule = childNodule;
	}
	
	
}
