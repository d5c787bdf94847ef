/*
 * Describes one button to draw. The three constructors differ only in where the label comes from;
 * every one of them takes the background and the text colour as resource ids.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * One button of a bottom menu. A fixed entry carries its text as a string resource (rid); an
 * entry built from a server option carries the option's id and name, and rid stays 0. An entry
 * built from a plain name keeps id 0, so it is no option.
 */
public class DialogButtonItem extends DomainObject {
	private int rid; // 文字资源id
	private String name; // 文字
	private int background; // 背景资源id
	private int textColor; // 文字颜色资源id

	public DialogButtonItem(int rid, int background, int textColor) {
		this.rid = rid;
		this.background = background;
		this.textColor = textColor;
	}

	public DialogButtonItem(Value value, int background, int textColor) {
		// After this, getId() returns the chosen option's id, so the id of a tapped entry is the
		// server's option id.
		setId(value.getId());
		this.name = value.getName();
		this.background = background;
		this.textColor = textColor;
	}

	public DialogButtonItem(String name, int background, int textColor) {
		this.name = name;
		this.background = background;
		this.textColor = textColor;
	}

	public int getRid() {
		return rid;
	}

	public String getName() {
		return name;
	}

	public int getBackground() {
		return background;
	}

	public int getTextColor() {
		return textColor;
	}
}
