/*
 * Shows a swipeable two-page screen of chat groups. Each child of the title strip gets a
 * ChumGroupPager and a title from ChumGroupTitle in the same order. Tapping a tab and swiping both
 * update indexPage, mark the matching title selected and call show() on that pager, and onRestart
 * refreshes only that page. A broadcast receiver takes group join, quit, reject and create actions
 * and forwards the serialized group item to the pagers, so the pagers must exist before it is
 * registered. Activity results go to every pager, and the top-right popup leads to group creation
 * or category search.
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

import com.easemob.chat.EMGroupManager;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.aishePager.BasePager;
import com.talnetra.renrenxinli.aishePager.ChumGroupPager;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.domain.TopPopupItem;
import com.talnetra.renrenxinli.popupBar.TopPopup;

import java.util.ArrayList;

import me.joesupper.core.Callback;

/**
 * 群聊
 */
public class ChumGroup extends Base{

	/**
	 * Index into both pagers and ChumGroupTitle.values(); the receiver uses it to reach the "my
	 * groups" page, which is page 0.
	 */
	private final int pager_my = 0;
	private final int pager_recommend = 1;

	private LinearLayout titleView;

	private ViewPager mPager;

	private ArrayList<BasePager> pagers;
	/**
	 * Starts on the recommended page (1) and follows the visible page, so onRestart refreshes the
	 * page the user last saw.
	 */
	private int indexPage = pager_recommend;

	private LayoutInflater mInflater;
	private PagerAdapter mPagerAdapter;

	// 设置广播接收器
	private GroupStatusBroadcastReceiver statusReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chum_group_layout);
		
		initBack(buttonListener);
		
		initTitle(R.string.chum_group);
		setTopRightIcon(R.drawable.top_plus, buttonListener);
		
		//生成所有群的信息
		EMGroupManager.getInstance().loadAllGroups();
		// Group data in EMGroupManager is loaded before any pager is created further down.
		EMGroupManager.getInstance().getAllGroups(); 
		
		titleView = (LinearLayout) findViewById(R.id.chum_group_title_view);
		mPager = (ViewPager) findViewById(R.id.chum_group_pager);

		mInflater = getLayoutInflater();

		// Needs titleView and mInflater set first, because it walks the title children and
		// inflates one list layout per page.
		initPageView();

		// 启动下当前分页
		mPager.setCurrentItem(indexPage);
		
		// Registered last, because onReceive indexes into pagers, which only exists after
		// initPageView.
		initReceiver();
	}

	private void initReceiver() {
		statusReceiver = new GroupStatusBroadcastReceiver();
		//实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_GROUP_JOIN");
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_GROUP_QUIT");
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_GROUP_REJECT");
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_GROUP_CREATE");
		// Priority only affects delivery order for ordered broadcasts; normal broadcasts ignore
		// it.
		intentFilter.setPriority(26);
		registerReceiver(statusReceiver, intentFilter);
	}

	//对应上面的标题内容
	enum ChumGroupTitle {
		/**
		 * Constant order must match the title children and the pager indices: ordinal 0 is
		 * pager_my and ordinal 1 is pager_recommend, since initPageView reads values()[i] and the
		 * receiver reads values()[pager_my].
		 */
		my_chum_circle(R.string.my_chum_group), recommended_chum_circle(R.string.recommended_chum_group);

		private int title;

		private ChumGroupTitle(int title) {
			this.title = title;
		}

		public int getTitle() {
			return title;
		}

		public String getName() {
			return name();
		}
	}

	/**
	 * Builds pagers in title-child order, so pagers.get(i), titleView.getChildAt(i) and
	 * ChumGroupTitle.values()[i] all refer to the same page.
	 */
	private void initPageView() {
		pagers = new ArrayList<BasePager>();

		for (int i = 0; i < titleView.getChildCount(); i++) {
			
			// Each pager gets its own inflated list view and its title string id, the same id the
			// create action later passes to reloadUiData.
			pagers.add(new ChumGroupPager(this, mInflater.inflate(R.layout.loading_refresh_list, null), ((ChumGroupTitle.values())[i].getTitle())));
			
			((TextView) titleView.getChildAt(i)).setText(getString(((ChumGroupTitle.values())[i].getTitle())));
			// The listener keeps its own copy of i, so each tab maps to a fixed page index.
			titleView.getChildAt(i).setOnClickListener(new TopTitleOnClickListener(i));
		}

		mPagerAdapter = new MainPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		// ViewPager raises any limit below 1 to 1, so with two pages both stay attached.
		mPager.setOffscreenPageLimit(0);
		// pageChangeListener is a field initializer, which has already run before onCreate, so it
		// is non-null here.
		mPager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		pagers.get(indexPage).refresh();
	}

	/**
	 * Runs on swipes and also when setCurrentItem moves to a different index, keeping indexPage
	 * and the title highlight in step with the visible page.
	 */
	final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
	
		@Override
		public void onPageSelected(int position) {
			indexPage = position;
			
			titleChildSelect(position);
		}
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	
	};

	/**
	 * Clears every title first so only one stays highlighted; index must be valid for both
	 * titleView and pagers.
	 */
	private void titleChildSelect(int index) {
		int childCount = titleView.getChildCount();

		for (int i = 0; i < childCount; i++) {
			titleView.getChildAt(i).setSelected(false);
		}
		titleView.getChildAt(index).setSelected(true);

		pagers.get(index).show();
	}

	/**
	 * Each page's view is its pager's container: instantiateItem attaches it, destroyItem detaches
	 * it, and isViewFromObject matches by identity.
	 */
	class MainPagerAdapter extends PagerAdapter {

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
			View view = pagers.get(position).getContainer();
			container.addView(view);
			return view;
		}

		/***
		 * 这个方法可以动态的刷新 pageer.
		 */
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged rebuild all pages instead of
			// keeping the old ones.
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		// unregisterReceiver throws if the receiver is not registered; the exception is swallowed
		// so onDestroy still completes.
		try {
			unregisterReceiver(statusReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// No filtering by requestCode here; every pager receives every result.
		for (BasePager pager : pagers) {
			pager.onActivityResult(requestCode, resultCode, data);
		}
	} 
	/**
	 * 返回和添加按钮的监听器
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				// The popup is anchored on the tapped view and lists Config.initPopupGroup(); the
				// callback picks the next screen by the chosen item's title string id.
				TopPopup popup = new TopPopup(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, ChumGroup.this,
						R.layout.top_popup_view, R.string.please_select, Config.initPopupGroup(), new Callback<TopPopupItem>() {
	
							@Override
							public void call(TopPopupItem... value) {
								// Only the first item passed to the callback is used.
								TopPopupItem tp = value[0];
								
								switch (tp.getR_title()) {
								case R.string.created_group:
									startActivity(new Intent(ChumGroup.this, CreateGroup.class));
									break;
								case R.string.search_group:
									startActivity(new Intent(ChumGroup.this, ChumGroupCat.class));
									break;
								default:
									break;
								}
							}
						});

				popup.show();

				/** 设置显示位置 **/
				popup.showAsDropDown(v, 0, -10);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets indexPage and the highlight right away, then moves the ViewPager to the same index.
	 */
	private class TopTitleOnClickListener implements View.OnClickListener{
		private int index = 0;
	
		private TopTitleOnClickListener(int index) {
			this.index = index;
		}
	
		@Override
		public void onClick(View v) {
			indexPage = index;
			titleChildSelect(index);
			
			mPager.setCurrentItem(index);
			
		}
	
	}

	/**
	 * 监听群改变的广播
	 */
	private class GroupStatusBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Reject reaches only the "my" page; join reloads groups and then notifies every pager;
		 * quit notifies every pager; create reloads the "my" page. The "item" extra is null if the
		 * sender left it out.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.talnetra.yaoji.CHANGE_GROUP_REJECT".equals(action)) {
				
				ChumGroupItem item =(ChumGroupItem) intent.getSerializableExtra("item");
				
				pagers.get(pager_my).rejectItemData(item);
				
			} else if ("com.talnetra.yaoji.CHANGE_GROUP_JOIN".equals(action)) {
				// Groups are reloaded before the pagers handle the joined item, so they see the
				// new membership.
				EMGroupManager.getInstance().loadAllGroups();
				
				ChumGroupItem item =(ChumGroupItem) intent.getSerializableExtra("item");
				
				for (int i = 0;i < pagers.size();i++) {
					pagers.get(i).joinItemData(item);
				}
			}  else if ("com.talnetra.yaoji.CHANGE_GROUP_QUIT".equals(action)) {
				
				ChumGroupItem item =(ChumGroupItem) intent.getSerializableExtra("item");
				for (int i = 0;i < pagers.size();i++) {
					pagers.get(i).outItemData(item);
				}
			} else if ("com.talnetra.yaoji.CHANGE_GROUP_CREATE".equals(action)) {
				pagers.get(pager_my).reloadUiData(ChumGroupTitle.values()[pager_my].getTitle());
			}
		}
	}

}
