/*
 * Carries one circle topic as the server sends it. Gson fills each field from the JSON key of the
 * same name, and the class has only getters, so a topic shown on this side changes only when it is
 * fetched again. Counts and times stay as the text that was sent.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A topic of a circle (mid). audio is null when the topic has none.
 */
public class ChumCircleThreadItem extends DomainObject {
	private String mid; // 米圈id
	private String uid; // 用户id
	private String title; // 标题
	private String content; // 内容
	private String user_name; // 用户名称
	private String user_sex; // 用户性别
	private String user_avatar; // 用户头像
	private String user_is_master; // 大师标志
	private boolean anonymous; // 是否匿名
	private String last_dateline; // 最后回复时间(秒)
	private String reply_total; // 回复数
	/**
	 * Null rather than empty when the answer has no photos key, because the field has no initial
	 * value.
	 */
	private ArrayList<Photo> photos; // 图片列表
	private Audio audio; // 语音

	public String getMid() {
		return mid;
	}

	public String getUid() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getUser_is_master() {
		return user_is_master;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public String getLast_dateline() {
		return last_dateline;
	}

	public String getReply_total() {
		return reply_total;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public Audio getAudio() {
		return audio;
	}
}
