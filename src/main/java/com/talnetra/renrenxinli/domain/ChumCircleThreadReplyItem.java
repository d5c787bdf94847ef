/*
 * Carries one reply of a circle topic as parsed by Gson, together with the replies nested under
 * it. After parsing, only anonymous and the two index fields can be changed, through their
 * setters.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A reply to a topic; sub_reply holds the replies under it. groupIndex and childIndex are
 * set on this side, where the reply was last drawn.
 */
public class ChumCircleThreadReplyItem extends DomainObject {
	private String uid; // 用户id
	private String username; // 用户名称
	private String user_is_master; // 大师标志
	private String dateline; // 时间(秒)
	private String content; // 内容
	private boolean anonymous; // 是否匿名
	/**
	 * Starts as an empty list, so a reply built or parsed without this key gives an empty list of
	 * sub-replies, not null.
	 */
	private ArrayList<ChumCircleThreadReplyItem> sub_reply = new ArrayList<ChumCircleThreadReplyItem>(); // 子回复
	/**
	 * The answer does not fill this field. It stays 0 until setGroupIndex is called; childIndex
	 * works the same way.
	 */
	private int groupIndex;
	private int childIndex;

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

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}

	public ArrayList<ChumCircleThreadReplyItem> getSub_reply() {
		return sub_reply;
	}
}
