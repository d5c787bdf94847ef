/*
 * Holds one message that sisters_reply returns, with its author's name and counsellor flag. All
 * fields are read-only and the time stays as text.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A message left under a sisters date.
 */
public class SisterReply extends DomainObject {
	private String uid; // 用户id
	private String username; // 用户名称
	private String user_is_master; // 大师标志
	private String dateline; // 时间(秒)
	private String content; // 内容

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getUser_is_master() {
		return user_is_master;
	}

	public String getDateline() {
		return dateline;
	}

	public String getContent() {
		return content;
	}
}
