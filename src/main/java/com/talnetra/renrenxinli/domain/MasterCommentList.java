package com.talnetra.renrenxinli.domain;

import java.util.List;

import me.joesupper.core.dao.domain.DomainObject;
import me.joesupper.core.json.support.Json;

/**
 * Pairs a master's info with that master's list of comments. Both stay null until set.
 */
public class MasterCommentList extends DomainObject implements Json {
	private ClinicMaster master_info;
	private List<MasterComment> comment_list;
	public ClinicMaster getMaster_info() {
		return master_info;
	}
	public void setMaster_info(ClinicMaster master_info) {
		this.master_info = master_info;
	}
	public List<MasterComment> getComment_list() {
		return comment_list;
	}
	public void setComment_list(List<MasterComment> comment_list) {
		this.comment_list = comment_list;
	}
	
}
