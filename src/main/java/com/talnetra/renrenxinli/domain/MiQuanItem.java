/*
 * Holds one circle row from miquan_list. grade stays as the text the server sends, and isGrade
 * maps it to a MiQuanRelation. setGrade and setUid let this side change the relation or the owner
 * after parsing, without a new request.
 */
package com.talnetra.renrenxinli.domain;

import com.talnetra.renrenxinli.domain.Enum.MiQuanRelation;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A circle (米圈). uid is its owner; grade is the logged-in user's place in it: "2" 圈主, "1" 成员,
 * "0" 未加入.
 */
public class MiQuanItem extends DomainObject {
	private String uid; // 圈主id
	private String name; // 名称
	private String intr; // 介绍
	private String pic; // 图片
	private String grade; // 关系
	private String user_is_master; // 圈主大师标志

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getUser_is_master() {
		return user_is_master;
	}

	/**
	 * grade "2" lead, "1" member, anything else (also "0") stranger.
	 */
	public MiQuanRelation isGrade() {
		// Compared as exact text, so a null grade, or one sent as "02", falls through to stranger.
		if ("2".equals(grade)) {
			return MiQuanRelation.lead;
		} else if ("1".equals(grade)) {
			return MiQuanRelation.member;
		}
		return MiQuanRelation.stranger;
	}

	/**
	 * Equal when the ids match, so a copy sent in a broadcast finds its row.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MiQuanItem)) return false;
		// Only the id is compared, so a row whose grade was changed on this side still matches the
		// copy it came from. hashCode uses the same id.
		return getId() == ((MiQuanItem) o).getId();
	}

	@Override
	public int hashCode() {
		return getId();
	}
}
