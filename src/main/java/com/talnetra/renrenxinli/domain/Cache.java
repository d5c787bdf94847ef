/*
 * Pairs a request key with the JSON read for it. Both fields can be set, but only content can be
 * read back through this class.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * One kept server answer: content is the JSON last read for key.
 */
public class Cache extends DomainObject {
	private String key; // 请求路径和参数
	private String content; // 返回的JSON

	public String getContent() {
		return content;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
