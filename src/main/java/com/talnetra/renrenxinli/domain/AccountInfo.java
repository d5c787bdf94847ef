/*
 * Holds a user's profile fields as received, mostly as raw codes, and turns those codes into
 * display values. isMaster and isAdvisory both read master_active. isSex maps the sex code to a
 * label, isOther reads the login type cat, and isMarital defers to UserUtils.maritalLabel.
 */
package com.talnetra.renrenxinli.domain;

import com.talnetra.renrenxinli.domain.Enum.ApprovalStatus;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A user's profile (user_info) as the server sends it; id is the uid, which DbDao keeps
 * under _id. The is* methods turn the stored codes into what the screens show.
 */
public class AccountInfo extends DomainObject {
	private String username; // 昵称
	private String sex; // 性别 1女,2男
	private String marital; // 婚恋状态 id
	private String state_id; // 省份id
	private String state; // 省份
	private String city_id; // 城市id
	private String city; // 城市
	private String resume; // 个性签名
	private String avatar; // 头像地址
	private String email; // 邮箱
	private int mail_bind; // 1邮箱已绑定
	private int msg_notify_flag; // 1接收推送
	private int flag_sys_notify; // 1接收系统通知
	private int cat; // 登录方式 0手机,1qq,2新浪,3微信
	private String master_active; // 咨询师状态 1已认证,9已认证资料审核中,0申请审核中

	public String getUsername() {
		return username;
	}

	public String getSex() {
		return sex;
	}

	public String getMarital() {
		return marital;
	}

	public String getState_id() {
		return state_id;
	}

	public String getState() {
		return state;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getCity() {
		return city;
	}

	public String getResume() {
		return resume;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getEmail() {
		return email;
	}

	public int getMsg_notify_flag() {
		return msg_notify_flag;
	}

	public int getFlag_sys_notify() {
		return flag_sys_notify;
	}

	/**
	 * The only setter, so the approval state can change locally, and isMaster and isAdvisory
	 * follow the new value at once.
	 */
	public void setMaster_active(String master_active) {
		this.master_active = master_active;
	}

	/**
	 * "1" and "9" are masters, as UserUtils.isMaster reads them.
	 */
	public boolean isMaster() {
		// Null or any other code gives false; for example "0", an application still under review,
		// is not yet a master.
		return "1".equals(master_active) || "9".equals(master_active);
	}

	/**
	 * master_active "1" certified, "9" upload (a master's new data under review), "0" going (an
	 * application under review); any other value means not applied or refused.
	 */
	public ApprovalStatus isAdvisory() {
		// Each equals is called on the literal, so a null master_active falls through every branch
		// to not.
		if ("1".equals(master_active)) {
			return ApprovalStatus.certified;
		} else if ("9".equals(master_active)) {
			return ApprovalStatus.upload;
		} else if ("0".equals(master_active)) {
			return ApprovalStatus.going;
		}
		return ApprovalStatus.not;
	}

	public boolean isMailBind() {
		// Any value but 1, including the default 0 when the field is absent, counts as unbound.
		return 1 == mail_bind;
	}

	/**
	 * True for an account that signed in through a third party (cat other than 0).
	 */
	public boolean isOther() {
		// A cat never sent stays 0 and reads as a phone login.
		return 0 != cat;
	}

	/**
	 * "1" 女, "2" 男, anything else empty.
	 */
	public String isSex() {
		if ("1".equals(sex)) {
			return "女";
		} else if ("2".equals(sex)) {
			return "男";
		}
		return "";
	}

	public String isMarital() {
		// The raw marital id is passed as is; UserUtils supplies the label.
		return UserUtils.maritalLabel(marital);
	}
}
