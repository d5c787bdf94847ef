/*
 * Holds one option as id and name. The explicit empty constructor keeps a no-argument constructor
 * in place, which declaring Value(String) would otherwise remove, so Gson builds instances through
 * it.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * One option of a list (system options, categories): id and name. Value(name) leaves id at 0.
 */
public class Value extends DomainObject {
	private String name; // 名称

	public Value() {
	}

	public Value(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
