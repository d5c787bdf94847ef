package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * Holds one loaded page of a circle: its info item, a list of top threads and a list of ordinary
 * threads. Every field stays null until its setter is called.
 */
public class ChumCircleThreadHomeDomain extends DomainObject {
	private MiQuanItem info;
	private ArrayList<ChumCircleThreadItem> top;
	private ArrayList<ChumCircleThreadItem> list;
	public MiQuanItem getInfo() {
		return info;
	}
	public void setInfo(MiQuanItem info) {
		this.info = info;
	}
	public ArrayList<ChumCircleThreadItem> getTop() {
		return top;
	}
	public void setTop(ArrayList<ChumCircleThreadItem> top) {
		this.top = top;
	}
	public ArrayList<ChumCircleThreadItem> getList() {
		return list;
	}
	public void setList(ArrayList<ChumCircleThreadItem> list) {
		this.list = list;
	}
	
}
