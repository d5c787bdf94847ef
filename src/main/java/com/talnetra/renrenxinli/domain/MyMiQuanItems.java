package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * Holds the user's circles in two lists, those created and those joined. Both lists are null until
 * set.
 */
public class MyMiQuanItems extends DomainObject {
	/**
	 * 创建的列表
	 */
	private ArrayList<MiQuanItem> created;
	
	/**
	 * 加入的列表
	 */
	private ArrayList<MiQuanItem> joined;

	public ArrayList<MiQuanItem> getCreated() {
		return created;
	}

	public void setCreated(ArrayList<MiQuanItem> created) {
		this.created = created;
	}

	public ArrayList<MiQuanItem> getJoined() {
		return joined;
	}

	public void setJoined(ArrayList<MiQuanItem> joined) {
		this.joined = joined;
	}
	
}
