/*
 * Holds one open question from clinic_question_list as parsed by Gson. type_id is a plain int, so
 * a missing one reads as 0, and images is null when the answer has none.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A question waiting for a counsellor's bid. type_id is a ClinicLoveCatItem id.
 */
public class Question extends DomainObject {
	private String uid; // 用户id
	private String username; // 用户名称
	private String dateline; // 时间(秒)
	private int type_id; // 分类id
	private String type; // 分类名称
	private String content; // 内容
	private ArrayList<Photo> images; // 图片

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getDateline() {
		return dateline;
	}

	public int getType_id() {
		return type_id;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<Photo> getImages() {
		return images;
	}

	/**
	 * Equal when the ids match, so the copy a chat hands back finds its row.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Question)) return false;
		// Only the id counts, so two objects for the same question match even when their content
		// differs. hashCode is that id, which keeps equal objects in the same hash bucket.
		return getId() == ((Question) o).getId();
	}

	@Override
	public int hashCode() {
		return getId();
	}
}
