/*
 * Lists the home screen tiles. Each has an icon, a title, a badge flag with a background drawable,
 * and login and hot flags. mark, markValue and hot can be changed on the shared constants, so
 * every screen sees the same badge state.
 */
package com.talnetra.renrenxinli.domain;

import com.talnetra.renrenxinli.R;

public enum HomeCatItem{
	/**
	 * The argument order is icon, title, mark, badge background, needLogin, hot. For example,
	 * clinic has no badge yet a red background, needs no login, and is hot.
	 */
	news(R.drawable.home_news_selector, R.string.news,true,R.drawable.oval_green_20,true,false), 
	ai_record(R.drawable.home_ai_record_selector, R.string.ai_record,false,0,true,false), 
	clinic(R.drawable.home_clinic_selector, R.string.clinic,false,R.drawable.oval_red_20,false,true), 
	chum_circle(R.drawable.home_chum_circle_selector, R.string.chum_circle,true,0,false,true), 
	chum_group(R.drawable.home_chum_group_selector, R.string.chum_group,false,0,true,false), 
	sisters(R.drawable.home_sisters_selector, R.string.sisters,false,0,false,false), 
	chum(R.drawable.home_chum_selector, R.string.chum,false,0,true,false),
	personal_info(R.drawable.home_personal_info_selector, R.string.personal_info,false,0,true,false);
	
	private int rid;
	private int title;
	private boolean mark;   //角标标记
	private boolean hot;
	private int markBackgroundResource;
	/**
	 * markValue is never set by the constructor, so it stays null until setMarkValue is called.
	 */
	private String markValue;
	private boolean needLogin;  //是否需要登录
	
	private HomeCatItem(int rid,int title, boolean mark,int markBackgroundResource, boolean needLogin,boolean hot){
		this.rid=rid;
		this.title=title;
		this.mark=mark;
		this.markBackgroundResource = markBackgroundResource;
		this.needLogin = needLogin;
		this.hot = hot;
	}
	
	public int getRid() {
		return rid;
	}

	public int getTitle() {
		return title;
	}
	
	public String getName(){
		return name();
	}
	
	public void setMark(boolean mark) {
		this.mark = mark;
	}

	public boolean isMark() {
		return mark;
	}
	
	public int getMarkBackgroundResource() {
		return markBackgroundResource;
	}
	
	public String getMarkValue() {
		return markValue;
	}

	public void setMarkValue(String markValue) {
		this.markValue = markValue;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}
}
