/*
 * Holds a user by uid, name and counsellor flag. The uid-only constructor makes a key for lookups.
 * equals and hashCode rest on uid alone, and two users whose uid is null are equal.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A user in a list (members_list) or the account a registration made.
 */
public class User extends DomainObject {
	private String uid; // 用户id
	private String user_name; // 用户名称
	private String user_is_master; // 大师标志

	public User() {
	}

	public User(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_is_master() {
		return user_is_master;
	}

	/**
	 * Equal when the uids match, so new User(uid) finds that user in a list.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof User)) return false;
		User that = (User) o;
		return uid != null ? uid.equals(that.uid) : that.uid == null;
	}

	@Override
	public int hashCode() {
		return uid != null ? uid.hashCode() : 0;
	}
}
