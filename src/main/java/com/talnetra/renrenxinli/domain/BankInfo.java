/*
 * Holds a master's payout account as three strings: bank name, card number and account holder,
 * each with a getter only.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A master's bank account for payouts.
 */
public class BankInfo extends DomainObject {
	private String bank; // 开户银行
	private String bank_card; // 银行卡号
	private String bank_username; // 开户人

	public String getBank() {
		return bank;
	}

	public String getBank_card() {
		return bank_card;
	}

	public String getBank_username() {
		return bank_username;
	}
}
