/*
 * Holds the three prices read from clinic_price_get. The fields are plain ints, so a price missing
 * from the answer reads as 0.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A counsellor's prices in yuan.
 */
public class MasterPrice extends DomainObject {
	private int every; // 包次
	private int week; // 包周
	private int month; // 包月

	public int getEvery() {
		return every;
	}

	public int getWeek() {
		return week;
	}

	public int getMonth() {
		return month;
	}
}
