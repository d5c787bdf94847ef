/*
 * Holds the order that clinic_orderid_generate returns. money stays as the text that was sent, and
 * all three fields are read-only.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A new payment order.
 */
public class OrderDetail extends DomainObject {
	private String order_id; // 订单号
	private String money; // 金额
	private String notify_url; // 通知地址

	public String getOrder_id() {
		return order_id;
	}

	public String getMoney() {
		return money;
	}

	public String getNotify_url() {
		return notify_url;
	}
}
