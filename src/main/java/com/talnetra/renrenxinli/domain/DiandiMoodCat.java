/*
 * Holds one mood category, its name and icon, as parsed from diandi_mood_cat. All fields are
 * read-only.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A mood category of the records.
 */
public class DiandiMoodCat extends DomainObject {
	private String name; // 名称
	private String icon; // 图标地址

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
