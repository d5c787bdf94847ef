/*
 * Holds the detail page of one circle as parsed by Gson from miquan_detail. Unlike MiQuanItem, it
 * names its owner through owner_id and owner_name, carries the category name and has no relation
 * field; all fields are read-only.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A circle's detail page.
 */
public class MiQuanItemDetail extends DomainObject {
	private String pic; // 图片
	private String name; // 名称
	private String intr; // 介绍
	private String cat_name; // 分类名称
	private String owner_id; // 圈主id
	private String owner_name; // 圈主名称

	public String getPic() {
		return pic;
	}

	public String getName() {
		return name;
	}

	public String getIntr() {
		return intr;
	}

	public String getCat_name() {
		return cat_name;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public String getOwner_name() {
		return owner_name;
	}
}
