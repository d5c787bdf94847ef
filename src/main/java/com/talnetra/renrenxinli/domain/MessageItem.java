/*
 * Holds what one row of the message list shows. Every field has a setter and none is filled by
 * Gson, so the code that builds the rows decides every value. The last-message field is a
 * CharSequence, so text with spans can be kept as it is.
 */
package com.talnetra.renrenxinli.domain;

import com.talnetra.renrenxinli.domain.Enum.NewsItemType;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * One row of the message list, built from a chat conversation on this side (not sent by the
 * server).
 */
public class MessageItem extends DomainObject {
	private String username; // 会话id
	private String name; // 显示名称
	private String avatarUrl; // 头像地址
	private NewsItemType itemType; // 消息类型
	/**
	 * One string with the ids joined by commas. Splitting and joining are left to the code that
	 * sets and reads it.
	 */
	private String postsItem; // ids属性,逗号分隔
	private CharSequence review; // 最后一条消息
	/**
	 * 0 until set, so a row that never gets a count shows no unread messages.
	 */
	private int reviewCount; // 未读数
	/**
	 * Already text for display; no clock value is kept here.
	 */
	private String time; // 时间
	/**
	 * false by default, so a row counts as a one-to-one chat unless setGroup(true) is called.
	 */
	private boolean group; // 是否群聊

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public NewsItemType getItemType() {
		return itemType;
	}

	public void setItemType(NewsItemType itemType) {
		this.itemType = itemType;
	}

	public String getPostsItem() {
		return postsItem;
	}

	public void setPostsItem(String postsItem) {
		this.postsItem = postsItem;
	}

	public CharSequence getReview() {
		return review;
	}

	public void setReview(CharSequence review) {
		this.review = review;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}
}
