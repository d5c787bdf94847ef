/*
 * Holds one group member as parsed by Gson, with read-only fields named after the JSON keys.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A member of a group.
 */
public class ChumGroupMember extends DomainObject {
	private String uid; // 用户id
	private String user_name; // 用户名称
	private String user_is_master; // 大师标志

	public String getUid() {
		return uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_is_master() {
		return user_is_master;
	}
}
