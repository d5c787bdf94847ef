/*
 * One node of a two-level area tree: a province lists its cities in child, and each city points
 * back to its province through pid. childIndex starts at 0, so a province with no choice recorded
 * reads as its first city.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A province with its cities in child, or a city whose pid is its province id. childIndex is
 * set on this side only, to carry the chosen city.
 */
public class AreaCity extends DomainObject {
	private String name; // 名称
	private String pid; // 上级id
	private String spell; // 拼音
	private ArrayList<AreaCity> child; // 下级城市
	private int childIndex; // 选中的城市位置

	public String getName() {
		return name;
	}

	public String getPid() {
		return pid;
	}

	public String getSpell() {
		return spell;
	}

	public ArrayList<AreaCity> getChild() {
		return child;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}
}
