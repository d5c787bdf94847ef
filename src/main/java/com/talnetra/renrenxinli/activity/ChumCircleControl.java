/*
 * Management screen for a circle, with two pages chosen by tab position: topics at index 0 and
 * followers at index 1. Each page is built from the circle passed in the "item" extra.
 * titleChildSelect keeps the tab highlight and the ViewPager in step for both clicks and swipes.
 * The top-right button posts a topic. A successful post or a topic deletion rebuilds both pages
 * and returns to the first tab. A one-time hint dialog is controlled by a stored preference.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.aishePager.BasePager;
import com.talnetra.renrenxinli.aishePager.ChumCircleFollowersPager;
import com.talnetra.renrenxinli.aishePager.ChumCircleTopicPager;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.utils.DialogUtil;

import java.util.ArrayList;

import me.joesupper.core.Callback;

public class ChumCircleControl extends Base{
private LinearLayout titleView;
	
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private LayoutInflater mInflater;
	
	private MiQuanItem item = null;
	private ArrayList<BasePager> pagers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chum_circle_control);
		// Required before initPageView and the top-right button, because both read it.
		item = (MiQuanItem) getIntent().getSerializableExtra("item");
		initBack(this.buttonListener);
		initTitle(R.string.chum_circle_control);
		setTopRightIcon(R.drawable.edit_topic, buttonListener);
		titleView = (LinearLayout) findViewById(R.id.chum_circle_control_title_view);
		mPager = (ViewPager) findViewById(R.id.chum_circle_control_pager);
		mInflater = getLayoutInflater();
		
		// Pages have to exist before titleChildSelect(0) indexes them.
		initPageView();
		titleChildSelect(0);
		showTips();
	}
	
	private void showTips(){
		// The preference defaults to true, so the hint appears on the first visit; the callback
		// stores the Boolean the dialog returns, which decides whether it appears next time.
		if(Application.getSpBoolean("chum_circle_control_first", true)){
			DialogUtil.tipsDialog(this, "提示", "长按帖子标题，你可以对帖子进行置顶和删除操作", "不再显示", "确定", new Callback<Boolean>(){
				@Override
				public void call(Boolean... args) {
					Application.setSpBoolean("chum_circle_control_first", args[0]);
					
				}
			});
		}
	}
	
	
	private void initPageView(){
		pagers = new ArrayList<BasePager>();
		// The page type depends on the tab index; both types receive the same circle item and take
		// their title from CatTitle.
		for (int i = 0; i < titleView.getChildCount(); i++) {
			if(i==0){
				pagers.add(new ChumCircleTopicPager(this, mInflater.inflate(
						R.layout.chum_circle_topic_pager_view, null), CatTitle.values()[i].getTitle(), item));
			}
			if(i==1){
				pagers.add(new ChumCircleFollowersPager(this, mInflater.inflate(
						R.layout.pager_cat_list_line_left10_layout, null), CatTitle.values()[i].getTitle(), item));
			}
			((TextView) titleView.getChildAt(i)).setText(getString(CatTitle
					.values()[i].getTitle()));
			titleView.getChildAt(i).setOnClickListener(
					new TopTitleOnClickListener(i));
		}
		mPagerAdapter = new MainPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		// ViewPager raises a limit below 1 to 1, so the neighbouring page stays alive.
		mPager.setOffscreenPageLimit(0);
		mPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * 话题分类选择事件
	 */
	private void titleChildSelect(int position) {
		int len = titleView.getChildCount();
		for (int i = 0; i < len; i++) {
			titleView.getChildAt(i).setSelected(false);
		}
		// Only one tab is selected after the loop clears them all.
		titleView.getChildAt(position).setSelected(true);

		pagers.get(position).show();
	}
	
	private class TopTitleOnClickListener implements View.OnClickListener { // 话题分类选择监听器

		private int index = 0;
		
		private TopTitleOnClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			titleChildSelect(index);
			mPager.setCurrentItem(index);
		}

	}
	
	class MainPagerAdapter extends PagerAdapter { // viewpager适配器

		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the page's own view, so detaching it in destroyItem does not lose its state.
			View view = pagers.get(position).getContainer();
			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE forces all pages to be recreated whenever the adapter's data set
			// changes.
			return PagerAdapter.POSITION_NONE;
		}
	}
	
	final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			titleChildSelect(index);
		}
	};
	
	/**
	 * Constant order matches the page order built in initPageView.
	 */
	enum CatTitle { // viewpager分类
		chum_circle_topic(R.string.chum_circle_topic), 
		chum_circle_followers(R.string.chum_circle_followers),
		;
		private int title = 0;

		private CatTitle(int title) {
			this.title = title;
		}

		public int getTitle() {
			return title;
		}
		
		public String getName(){
			return this.name();
		}
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				Intent intent = new Intent(ChumCircleControl.this,TopicIssuance.class);
				// The circle id is sent as a string under "mid"; the result returns under
				// CHUM_CIRCLE_CONTROL_REQUEST.
				intent.putExtra("mid", String.valueOf(item.getId()));
				startActivityForResult(intent, Constants.CHUM_CIRCLE_CONTROL_REQUEST);
				break;
			}
		}
	};
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	super.onActivityResult(requestCode, resultCode, data);
	 	switch (requestCode) {
		case Constants.CHUM_CIRCLE_CONTROL_REQUEST: //发帖回调
			switch (resultCode) {
			case Constants.CHUM_CIRCLE_TOPIC_ISSUE_SUCCESS:
				 // A new post rebuilds both pages from scratch and shows the topic list again.
				 initPageView();
				 titleChildSelect(0);
				 break;
			}
			break;
		case Constants.CHUM_CIRCLE_TOPIC_PAGER_REQUEST:
			switch (resultCode) {
			case Constants.TOPIC_DELETE:
				 // A deletion reported from the topic page also triggers a full rebuild, not a
				 // removal of a single row.
				 initPageView();
				 titleChildSelect(0);
				 break;
			}
			break;
		}
		 
		
	 }
	 
}
