/*
 * Carries one counselling order's fields as strings, and turns the payment status code into a
 * label through isOrderStatus.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A counselling order in the order list.
 */
public class AdvisoryOrderInfo extends DomainObject {
	private String username; // 用户名称
	private String type; // 服务类型
	private String pay_money; // 金额
	private String dateline; // 时间(秒)
	private String status; // 0未支付,1已支付

	public String getUsername() {
		return username;
	}

	public String getType() {
		return type;
	}

	public String getPay_money() {
		return pay_money;
	}

	public String getDateline() {
		return dateline;
	}

	/**
	 * status "0" 未支付, "1" 已支付; anything else empty.
	 */
	public String isOrderStatus() {
		// equals is called on the literal, so a null status gives an empty label rather than
		// throwing.
		if ("0".equals(status)) {
			return "未支付";
		} else if ("1".equals(status)) {
			return "已支付";
		}
		return "";
	}
}
