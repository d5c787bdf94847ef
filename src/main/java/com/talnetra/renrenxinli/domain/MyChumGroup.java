package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * Holds a user's groups in two lists, those the user created and those the user joined. Both lists
 * stay null until set.
 */
public class MyChumGroup extends DomainObject {

	/**
	 * 创建的列表
	 */
	private ArrayList<ChumGroupItem> created;
	
	/**
	 * 加入的列表
	 */
	private ArrayList<ChumGroupItem> joined;

	public ArrayList<ChumGroupItem> getCreated() {
		return created;
	}

	public void setCreated(ArrayList<ChumGroupItem> created) {
		this.created = created;
	}

	public ArrayList<ChumGroupItem> getJoined() {
		return joined;
	}

	public void setJoined(ArrayList<ChumGroupItem> joined) {
		this.joined = joined;
	}
	
	
}
