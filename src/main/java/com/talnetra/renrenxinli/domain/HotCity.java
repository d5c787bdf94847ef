/*
 * Holds one section of the city list parsed from diandi_hot_city: a key and its cities. child is
 * null when the answer lacks that key.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A group of the city list: key is a first letter, or "hotcity" for the hot cities.
 */
public class HotCity extends DomainObject {
	private String key; // 首字母或hotcity
	private ArrayList<AreaCity> child; // 城市

	public String getKey() {
		return key;
	}

	public ArrayList<AreaCity> getChild() {
		return child;
	}
}
