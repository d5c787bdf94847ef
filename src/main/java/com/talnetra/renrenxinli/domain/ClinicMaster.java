/*
 * Holds one counsellor as parsed from the clinic_masters answers. Only fans_total and followed
 * have setters, so after parsing these are the only two values this side can change; everything
 * else stays as it was sent.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A counsellor (咨询师). followed is whether the logged-in user follows them.
 */
public class ClinicMaster extends DomainObject {
	private String uid; // 用户id
	private String realname; // 真实姓名
	private String title; // 职称
	private String company_name; // 单位
	private String intr; // 介绍
	private String occupation; // 职业
	private String occupation_num; // 职业id
	private String skills_num; // 擅长
	private String mobile; // 电话
	/**
	 * Null when the answer has no imglist key. Each entry is kept as a plain string.
	 */
	private ArrayList<String> imglist; // 认证图片
	/**
	 * Kept as text. A caller that changes it through setFans_total has to parse the old text and
	 * format the new value itself.
	 */
	private String fans_total; // 粉丝数
	private boolean followed; // 是否已关注

	public String getUid() {
		return uid;
	}

	public String getRealname() {
		return realname;
	}

	public String getTitle() {
		return title;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getIntr() {
		return intr;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getOccupation_num() {
		return occupation_num;
	}

	public String getSkills_num() {
		return skills_num;
	}

	public String getMobile() {
		return mobile;
	}

	public ArrayList<String> getImglist() {
		return imglist;
	}

	public String getFans_total() {
		return fans_total;
	}

	public void setFans_total(String fans_total) {
		this.fans_total = fans_total;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}
}
