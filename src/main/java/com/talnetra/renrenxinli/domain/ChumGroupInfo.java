/*
 * Pairs one group's info item with its member list. Both are null until set.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

public class ChumGroupInfo extends DomainObject {
	//miqun_info 	群信息
	private ChumGroupItem miqun_info;
	//members		成员

	private ArrayList<ChumGroupMember> members;

	public ChumGroupItem getMiqun_info() {
		return miqun_info;
	}

	public void setMiqun_info(ChumGroupItem miqun_info) {
		this.miqun_info = miqun_info;
	}

	public ArrayList<ChumGroupMember> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<ChumGroupMember> members) {
		this.members = members;
	}

}
