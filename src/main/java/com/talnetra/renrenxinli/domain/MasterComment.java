/*
 * Holds one rating as parsed by Gson. The score and the time stay as text, so any use of them as
 * numbers has to parse them first.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A rating left for a counsellor.
 */
public class MasterComment extends DomainObject {
	private String username; // 用户名称
	private String rank; // 评分
	private String comments; // 评价
	private String dateline; // 时间(秒)

	public String getUsername() {
		return username;
	}

	public String getRank() {
		return rank;
	}

	public String getComments() {
		return comments;
	}

	public String getDateline() {
		return dateline;
	}
}
