/*
 * Wraps the address of a topic's voice recording, read through getFile_path.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A topic's voice recording.
 */
public class Audio extends DomainObject {
	private String file_path; // 语音地址

	public String getFile_path() {
		return file_path;
	}
}
