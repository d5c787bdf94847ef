/*
 * Holds one circle member's fields as strings, with getters only. dateline is the join time in
 * seconds, so it must be multiplied by 1000 to make a millisecond time.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A member of a circle.
 */
public class ChumCircleMember extends DomainObject {
	private String uid; // 用户id
	private String user_name; // 用户名称
	private String user_avatar; // 用户头像
	private String resume; // 个性签名
	private String dateline; // 加入时间(秒)

	public String getUid() {
		return uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getResume() {
		return resume;
	}

	public String getDateline() {
		return dateline;
	}
}
