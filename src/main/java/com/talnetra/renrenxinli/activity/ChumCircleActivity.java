/*
 * Shows two tabs of circles, "my circles" and "recommended circles", in a ViewPager driven by a
 * strip of title views, where each tab is a ChumCirclePager whose container view the adapter adds
 * and removes. A tab change from a swipe or a tap updates indexPage, marks the title as selected,
 * calls show on the pager and sends a login-check broadcast. The activity's own receiver turns
 * that broadcast into a login prompt on the my-circles tab. The same receiver forwards reject,
 * join and leave broadcasts carrying a MiQuanItem to the pagers. The top-right plus icon opens a
 * popup for creating or searching circles.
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

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.aishePager.BasePager;
import com.talnetra.renrenxinli.aishePager.ChumCirclePager;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.domain.TopPopupItem;
import com.talnetra.renrenxinli.popupBar.TopPopup;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;

import me.joesupper.core.Callback;

public class ChumCircleActivity extends Base {

	/**
	 * Tab titles in tab order: the constant at ordinal i supplies the string id for title view i
	 * and pager i, so the ordinals must match pager_my and pager_recommend.
	 */
	enum ChumCircleTitle {
		my_chum_circle(R.string.my_chum_circle), recommended_chum_circle(R.string.recommended_chum_circle);

		private ChumCircleTitle(int title) {
			this.title = title;
		}

		private int title;

		public int getTitle() {
			return title;
		}

		public String getName() {
			return this.name();
		}
	}

	/**
	 * Records whether the latest tab change came from a swipe or a title tap. The receiver
	 * compares it with the kind of login-check broadcast, so only the check matching the latest
	 * source prompts a login.
	 */
	enum GestureMode {
		onClick, pager;
	}

	private GestureMode mode = GestureMode.pager;

	private LinearLayout titleView;
	private ViewPager mPager;
	private ArrayList<BasePager> pagers;
	private LayoutInflater mInflater;
	private CircleStatusBroadcastReceiver statusReceiver;

	private PagerAdapter mPagerAdapter;

	/**
	 * Indices into pagers and into the title strip; pager_my also picks the pager that gets reject
	 * broadcasts and is reloaded after a circle is created.
	 */
	private final int pager_my = 0;
	private final int pager_recommend = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chum_circle_layout);

		initTitle(R.string.chum_circle);
		setTopRightIcon(R.drawable.top_plus, buttonListener);
		titleView = (LinearLayout) findViewById(R.id.chum_circle_title_view);
		mPager = (ViewPager) findViewById(R.id.chum_circle_pager);
		mInflater = getLayoutInflater();

		// Must run before setCurrentItem, because the adapter reads pagers; indexPage starts at 1,
		// so the recommended tab is shown first.
		initPageView();
		mPager.setCurrentItem(indexPage);

		initReceiver();
	}

	private void initReceiver() {
		statusReceiver = new CircleStatusBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The receiver reads a MiQuanItem from the extra "item" for the three status actions; the
		// two login-check actions are sent by this activity itself.
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_REJECT");
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_JOIN");
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_OUT");
		intentFilter.addAction("com.talnetra.yaoji.CHECK_USER_LOGIN_STATUS_PAGER");
		intentFilter.addAction("com.talnetra.yaoji.CHECK_USER_LOGIN_STATUS_ONCLICK");
		intentFilter.setPriority(8);
		registerReceiver(statusReceiver, intentFilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only the tab that is current when the activity returns from the stopped state.
		pagers.get(indexPage).refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is ignored so destruction still completes.
		try {
			unregisterReceiver(statusReceiver);
		} catch (Exception e) {
		}
	}

	private void initPageView() {
		pagers = new ArrayList<BasePager>();

		// Builds one pager per title child, index 0 with an expandable list layout and index 1
		// with a plain list, so the strip is expected to hold exactly two children to match the
		// two ChumCircleTitle constants and the starting indexPage of 1.
		for (int i = 0; i < titleView.getChildCount(); i++) {
			if (i == pager_my) {
				pagers.add(new ChumCirclePager(this, mInflater.inflate(R.layout.pager_cat_expandable_list_layout, null),
						ChumCircleTitle.values()[i].getTitle()));
			}
			if (i == pager_recommend) {
				pagers.add(new ChumCirclePager(this, mInflater.inflate(R.layout.pager_cat_list_layout, null),
						ChumCircleTitle.values()[i].getTitle()));
			}
			((TextView) titleView.getChildAt(i)).setText(getString(ChumCircleTitle.values()[i].getTitle()));
			// Each listener keeps its own index, so a tap selects the tab at the same position as
			// the title.
			titleView.getChildAt(i).setOnClickListener(new TopTitleOnClickListener(i));
		}

		mPagerAdapter = new MainPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		mPager.setOffscreenPageLimit(0);
		mPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * 页面适配器；getItemPosition 返回 POSITION_NONE，刷新时重新创建视图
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
			// The pager's container is one long-lived view, so the same instance is added on every
			// instantiation and also serves as the page key that isViewFromObject compares by
			// identity.
			View view = pagers.get(position).getContainer();
			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	// 当前选中的页面
	private int indexPage = 1;

	/**
	 * Fires for swipes, and also when a title tap changes the page through setCurrentItem, in
	 * which case it leaves mode set to pager.
	 */
	final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mode = GestureMode.pager;
			indexPage = position;
			titleChildSelect(position);
			Intent intent = new Intent("com.talnetra.yaoji.CHECK_USER_LOGIN_STATUS_PAGER");
			sendBroadcast(intent);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Sets mode before setCurrentItem: when the tap changes page, onPageSelected overwrites mode
	 * with pager and only the pager broadcast prompts a login, while a tap on the current tab
	 * keeps onClick so the click broadcast does.
	 */
	private class TopTitleOnClickListener implements View.OnClickListener {

		private int index = 0;

		private TopTitleOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mode = GestureMode.onClick;
			indexPage = index;
			titleChildSelect(index);
			mPager.setCurrentItem(index);
			Intent intent = new Intent("com.talnetra.yaoji.CHECK_USER_LOGIN_STATUS_ONCLICK");
			sendBroadcast(intent);
		}
	}

	/**
	 * Clears selected on every title, then selects the one at index and calls show on its pager;
	 * index must be valid in both titleView and pagers.
	 */
	private void titleChildSelect(int index) {
		int childCount = titleView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			titleView.getChildAt(i).setSelected(false);
		}

		titleView.getChildAt(index).setSelected(true);
		pagers.get(index).show();
	}

	private void userLogin() {
		// Maps the current tab back to its title id. Only the my-circles tab requires login, so a
		// logged-out user is prompted there and the recommended tab is left alone.
		switch (ChumCircleTitle.values()[indexPage].getTitle()) {
		case R.string.my_chum_circle:
			if (!UserUtils.loginStatus()) {
				UserUtils.loginTip(ChumCircleActivity.this);
			}
			break;
		}
	}

	/**
	 * 圈状态改变及登录状态检查
	 */
	private class CircleStatusBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_REJECT".equals(action)) {
				MiQuanItem item = (MiQuanItem) intent.getSerializableExtra("item");
				// A rejection only touches the my-circles pager, while join and leave below are
				// applied to each pager in the list.
				pagers.get(pager_my).rejectItemData(item);
			} else if ("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_JOIN".equals(action)) {
				MiQuanItem item = (MiQuanItem) intent.getSerializableExtra("item");
				for (int i = 0; i < pagers.size(); i++) {
					pagers.get(i).joinItemData(item);
				}
			} else if ("com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_OUT".equals(action)) {
				MiQuanItem item = (MiQuanItem) intent.getSerializableExtra("item");
				for (int i = 0; i < pagers.size(); i++) {
					pagers.get(i).outItemData(item);
				}
			}

			else if ("com.talnetra.yaoji.CHECK_USER_LOGIN_STATUS_PAGER".equals(action)) {
				// Acts only if mode still says pager at delivery time, which keeps a tap and its
				// page change from prompting twice.
				switch (mode) {
				case pager:
					userLogin();
					break;
				}
			} else if ("com.talnetra.yaoji.CHECK_USER_LOGIN_STATUS_ONCLICK".equals(action)) {
				switch (mode) {
				case onClick:
					userLogin();
					break;
				}
			}
		}

	}

	/**
	 * Handles the top-right plus icon; the popup callback reads only the first item passed to it.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_right_view:
				TopPopup popup = new TopPopup(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						ChumCircleActivity.this, R.layout.top_popup_view, R.string.item_cat,
						Config.initPopupChumCircle(), new Callback<TopPopupItem>() {
							@Override
							public void call(TopPopupItem... values) {
								TopPopupItem value = values[0];
								switch (value.getR_title()) {
								case R.string.created_chumcircle:
									// Creating a circle needs a logged-in user, otherwise a prompt
									// is shown and no screen opens; searching has no such check.
									if (!UserUtils.loginStatus()) {
										UserUtils.loginTip(ChumCircleActivity.this);
										return;
									}
									startActivityForResult(new Intent(ChumCircleActivity.this, CreateChumCircle.class),
											Constants.CREATE_CHUM_CIRCLE_REQUEST);
									break;

								case R.string.search_chumcircle:
									startActivity(new Intent(ChumCircleActivity.this, ChumCircleCat.class));
									break;
								}
							}
						});

				popup.show();
				// Anchors the popup below the icon, shifted 10 pixels up.
				popup.showAsDropDown(v, 0, -10);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a create request that returned CREATE_CHUM_CIRCLE_RESULT reloads data, and only on
		// the my-circles pager, passing its title id; any other result changes nothing.
		switch (requestCode) {
		case Constants.CREATE_CHUM_CIRCLE_REQUEST:
			switch (resultCode) {
			case Constants.CREATE_CHUM_CIRCLE_RESULT:
				pagers.get(pager_my).uploadData(ChumCircleTitle.values()[pager_my].getTitle());
				break;
			}
			break;
		}
	}
}
