package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * Holds a profile view: the account info, a follow state, a fan count and a list of DianDi posts.
 */
public class Profile extends DomainObject {

	private AccountInfo user_info;
	private int followed; // 1关注,0未关注
	private int fans_total; // 粉丝 总数
	private ArrayList<DianDiItem> diandi_posts;

	public AccountInfo getUser_info() {
		return user_info;
	}

	public void setUser_info(AccountInfo user_info) {
		this.user_info = user_info;
	}

	public int getFollowed() {
		return followed;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}

	/**
	 * True only when followed equals 1. Any other value, such as 0 or 2, counts as not followed.
	 */
	public boolean isFollowed() {
		return 1 == followed;
	}

	public int getFans_total() {
		return fans_total;
	}

	public void setFans_total(int fans_total) {
		this.fans_total = fans_total;
	}

	public ArrayList<DianDiItem> getDiandi_posts() {
		return diandi_posts;
	}

	public void setDiandi_posts(ArrayList<DianDiItem> diandi_posts) {
		this.diandi_posts = diandi_posts;
	}

}
