/*
 * Holds one reply of a mood record as parsed by Gson. After parsing it changes only through
 * addSub_reply, which DianDiItem.updateReply uses to nest a new reply under a top-level one.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A reply to a mood record. reply_id is the reply it answers ("0" for the record itself),
 * reply_username that reply's author; sub_reply holds the replies under a top-level one.
 */
public class DianDiItemReply extends DomainObject {
	private String uid; // 用户id
	private String username; // 用户名称
	private String reply_id; // 回复的回复id
	private String reply_username; // 被回复用户名称
	private String content; // 内容
	private ArrayList<DianDiItemReply> sub_reply; // 子回复

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getReply_id() {
		return reply_id;
	}

	public String getReply_username() {
		return reply_username;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<DianDiItemReply> getSub_reply() {
		return sub_reply;
	}

	public void addSub_reply(DianDiItemReply reply) {
		// sub_reply stays null until the first add, because the field has no initial value and the
		// answer may not carry it.
		if (sub_reply == null) {
			sub_reply = new ArrayList<DianDiItemReply>();
		}
		sub_reply.add(reply);
	}
}
