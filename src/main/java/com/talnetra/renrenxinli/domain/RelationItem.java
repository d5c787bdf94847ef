/*
 * Holds one row of clinic_relation_list, linking a user and a counsellor. It carries both names,
 * the time as text and the last message, and is read-only after Gson fills it.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A counselling relation between a user (uid) and a counsellor (master_id).
 */
public class RelationItem extends DomainObject {
	private String uid; // 用户id
	private String master_id; // 咨询师id
	private String username; // 用户名称
	private String realname; // 咨询师姓名
	private String dateline; // 时间(秒)
	private String last_msg; // 最后一条消息

	public String getUid() {
		return uid;
	}

	public String getMaster_id() {
		return master_id;
	}

	public String getUsername() {
		return username;
	}

	public String getRealname() {
		return realname;
	}

	public String getDateline() {
		return dateline;
	}

	public String getLast_msg() {
		return last_msg;
	}
}
