/*
 * Displays one circle's topics in a ViewPager with one page per title tab, and keeps the tab
 * highlight and the visible page in step through titleChildSelect, which both tab clicks and page
 * swipes call. A broadcast receiver registered in onCreate supplies currentItem and installs the
 * top-right button, and it passes join or leave updates to every page. The top-right button opens
 * the management screen for a circle lead and topic posting for everyone else. Activity results
 * either route a deleted row to the visible page or rebuild all pages after a successful post.
 */
package com.talnetra.renrenxinli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.aishePager.BasePager;
import com.talnetra.renrenxinli.aishePager.ChumCircleChildPager;
import com.talnetra.renrenxinli.domain.Enum.MiQuanRelation;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;

public class ChumCircleChildActivity extends Base {
	private LinearLayout titleView;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private LayoutInflater mInflater;
	private MiQuanItem item;
	private ArrayList<BasePager> pagers;
	private int pagerIndex;
	private CircleStatusBroadcastReceiver statusReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chum_circle_home);
		// Circle passed by the caller under the "item" extra; every page is built with it.
		item = (MiQuanItem) getIntent().getSerializableExtra("item");
		initBack(this.buttonListener);
		titleView = (LinearLayout) findViewById(R.id.top_pager_title_view);
		titleView.setVisibility(View.VISIBLE);
		mPager = (ViewPager) findViewById(R.id.chum_circle_home_pager);
		mInflater = getLayoutInflater();
		// initPageView must run before titleChildSelect(0), because that call indexes the pagers
		// list it fills.
		initPageView();
		titleChildSelect(0);
		initReceiver();
	}
	
	
	/**
	 * Builds one page per child of titleView; tab i takes its label and page title from
	 * TopTitleCat.values()[i], so the layout's tab count has to match the enum's two constants. A
	 * second call replaces both the list and the adapter, which is how a successful post rebuilds
	 * the screen.
	 */
	private void initPageView(){
		pagers = new ArrayList<BasePager>();
		for (int i = 0; i < titleView.getChildCount(); i++) {
			pagers.add(new ChumCircleChildPager(this, mInflater.inflate(
					R.layout.chum_circle_home_info, null), TopTitleCat
					.values()[i].getTitle(), item));
			((TextView) titleView.getChildAt(i)).setText(getString(TopTitleCat
					.values()[i].getTitle()));
			titleView.getChildAt(i).setOnClickListener(
					new TopTitleOnClickListener(i));
		}
		mPagerAdapter = new MainPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		// ViewPager raises any limit below 1 to 1, so the page next to the visible one is still
		// kept.
		mPager.setOffscreenPageLimit(0);
		mPager.setOnPageChangeListener(pageChangeListener);
	}
	


	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				// A user who is not logged in gets the login prompt instead of the post action.
				if (!UserUtils.loginStatus()) {
					UserUtils.loginTip(ChumCircleChildActivity.this);
				} else {
					issuanceTopic();
				}
				break;
			}
		}
	};
	
	/**
	 * Uses currentItem, which only the MIQUAN_DETAIL broadcast sets; that same broadcast installs
	 * the top-right button, so the button appears only once the item has arrived.
	 */
	private void issuanceTopic(){
		// A lead goes to ChumCircleControl with the full item; anyone else posts through
		// TopicIssuance, whose result comes back under CHUM_CIRCLE_TOPIC.
		if (currentItem.isGrade() == MiQuanRelation.lead) { // 圈主: 米圈管理 (话题置顶/删除, 圈友, 发帖)
			startActivity(new Intent(this, ChumCircleControl.class).putExtra("item", currentItem));
			return;
		}
		Intent intent = new Intent(this,TopicIssuance.class);
		intent.putExtra("mid", String.valueOf(currentItem.getId()));
		startActivityForResult(intent, Constants.CHUM_CIRCLE_TOPIC);
	}
	
	/**
	 * 话题分类选择事件
	 */
	private void titleChildSelect(int position) {
		// Clears the selected state on every tab so that exactly one tab ends up highlighted.
		int len = titleView.getChildCount();
		for (int i = 0; i < len; i++) {
			titleView.getChildAt(i).setSelected(false);
		}
		titleView.getChildAt(position).setSelected(true);

		// pagerIndex records the visible page so that onActivityResult can send deletions to it.
		pagerIndex = position;
		pagers.get(position).show();
	}

	
	private class TopTitleOnClickListener implements View.OnClickListener { // 话题分类选择监听器

		/**
		 * Tab position fixed when the listener is created in initPageView.
		 */
		private int index = 0;
		
		private TopTitleOnClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			titleChildSelect(index);
			// Moves the pager as well, because titleChildSelect alone changes only the highlight
			// and the page's data.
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
			// Reuses the view each page already holds instead of inflating a new one, so
			// destroyItem only detaches it and the page keeps its content.
			View view = pagers.get(position).getContainer();
			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager recreate every page when the data set changes, rather
			// than keeping old views.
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
	 * Declaration order is tab order: plenary is index 0 and top_quality is index 1.
	 */
	enum TopTitleCat { // viewpager分类
		plenary(R.string.plenary), 
		top_quality(R.string.top_quality),
		;
		private int title = 0;

		private TopTitleCat(int title) {
			this.title = title;
		}

		public int getTitle() {
			return title;
		}
		
		public String getName(){
			return this.name();
		}
	}


	 @Override
	 protected void onDestroy(){
	 super.onDestroy();
	 try{
	    // Any exception from unregistering is swallowed, so onDestroy always completes.
	    this.unregisterReceiver(statusReceiver);
	 }catch(Exception e){} 
	 }
	 
	 /**
	  * Stays null until a MIQUAN_DETAIL broadcast delivers the circle.
	  */
	 private MiQuanItem currentItem;
	 private class CircleStatusBroadcastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if("com.talnetra.yaoji.MIQUAN_DETAIL".equals(action)){
					currentItem = (MiQuanItem) intent.getSerializableExtra("item");
					ChumCircleChildActivity.this.setTopRightIcon(R.drawable.edit_topic, buttonListener);
				}
				// JOIN and OUT are handled the same way: every page receives the updated item
				// through changeItemData.
				if("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_JOIN".equals(action)){
					MiQuanItem updateItem = (MiQuanItem) intent.getSerializableExtra("item");
					for(int i = 0 ; i< pagers.size(); i++){
						if(!pagers.isEmpty()){
							pagers.get(i).changeItemData(updateItem);
						}
					}
				}
				if("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_OUT".equals(action)){
					MiQuanItem updateItem = (MiQuanItem) intent.getSerializableExtra("item");
					for(int i = 0 ; i< pagers.size(); i++){
						if(!pagers.isEmpty()){
							pagers.get(i).changeItemData(updateItem);
						}
					}
				}
				
			}
		}
	  
	  private void initReceiver() {
		    statusReceiver = new CircleStatusBroadcastReceiver();

			final IntentFilter statusFilter = new IntentFilter();
			statusFilter.addAction("com.talnetra.yaoji.MIQUAN_DETAIL");
			statusFilter.addAction("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_REJECT");
			statusFilter.addAction("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_JOIN");
			statusFilter.addAction("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_OUT");
			// The priority only changes this receiver's place in ordered broadcasts.
			statusFilter.setPriority(8);
			this.registerReceiver(statusReceiver, statusFilter);
	    
	 }


	 
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	super.onActivityResult(requestCode, resultCode, data);
	 	switch (requestCode) {
		case 121: //圈子-主题详情
			switch (resultCode) {
			case Constants.TOPIC_DELETE:
				// -1 is the default when the extra is missing, so only a non-negative row index is
				// passed on, together with request code 121.
				int selectItem = data.getIntExtra("selectItem", -1);
				if(selectItem>=0){
					pagers.get(pagerIndex).uploadData(121,selectItem);
				}
				break;
			}
			break;
			
		case 122: //圈子-回复
			switch (resultCode) {
			case Constants.TOPIC_DELETE: 
				// Same rule as 121: a missing or negative row is ignored, and otherwise 122 and
				// the row go to the visible page.
				int selectItem  = data.getIntExtra("selectItem", -1);
				if(selectItem>=0){
					pagers.get(pagerIndex).uploadData(122,selectItem);
				}
				
				break;
			}
			break;
		case Constants.CHUM_CIRCLE_TOPIC: // 发表话题
			switch (resultCode) {
			case Constants.CHUM_CIRCLE_TOPIC_ISSUE_SUCCESS: // 发表话题回调
				 // Rebuilds every page and returns to the first tab so that the new topic is
				 // loaded.
				 initPageView();
				 titleChildSelect(0);
				break;
			}
			break;	
			
		}
	 }
	 
}
