package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * Holds an image value together with an optional user id, user name and master flag. The
 * overloaded constructors set only the fields they take, and every other field stays null.
 */
public class Photo extends DomainObject {
	private String img;
	private String uid;//	string	用户id
	private String username;//	string	用户名称
	private String is_master;// 	大师标志

	public Photo() {
		
	}

	public Photo(String img) {
		this.img = img;
	}

	/**
	 * This form sets only the user fields and leaves img null.
	 */
	public Photo(String uid, String username) {
		this.uid = uid;
		this.username = username;
	}

	public Photo(String img, String uid, String username) {
		this.img = img;
		this.uid = uid;
		this.username = username;
	}

	public Photo(String img, String uid, String username, String is_master) {
		this.img = img;
		this.uid = uid;
		this.username = username;
		this.is_master = is_master;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIs_master() {
		return is_master;
	}

	public void setIs_master(String is_master) {
		this.is_master = is_master;
	}

}
