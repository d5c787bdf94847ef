/*
 * Holds one group row from the group_list answers. grade keeps the raw number and is read only
 * through the three yes/no checks, so a value outside 0 to 2 makes all three return false.
 * setGrade lets this side change the user's place after parsing.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A group (米群). group_id is its chat group; type is how one joins (GroupCheckItem); grade is
 * the logged-in user's place: 2 管理员, 1 成员, 0 未加入.
 */
public class ChumGroupItem extends DomainObject {
	private String group_id; // 群聊id
	private String name; // 名称
	private String intr; // 介绍
	private String pic; // 图片
	private String member_total; // 人数
	private int type; // 加入方式
	private int grade; // 关系

	public String getGroup_id() {
		return group_id;
	}

	public String getName() {
		return name;
	}

	public String getIntr() {
		return intr;
	}

	public String getPic() {
		return pic;
	}

	public String getMember_total() {
		return member_total;
	}

	public int getType() {
		return type;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public boolean isManager() {
		return 2 == grade;
	}

	public boolean isMember() {
		return 1 == grade;
	}

	public boolean isNotJoin() {
		return 0 == grade;
	}

	/**
	 * Equal when the ids match, so a copy sent in a broadcast finds its row.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ChumGroupItem)) return false;
		// Two items with the same id are equal even when their name, counts or grade differ.
		// hashCode returns that same id, so equal items also hash alike.
		return getId() == ((ChumGroupItem) o).getId();
	}

	@Override
	public int hashCode() {
		return getId();
	}
}
