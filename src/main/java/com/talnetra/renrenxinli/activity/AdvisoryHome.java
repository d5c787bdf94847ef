/*
 * Hosts two swipeable pages, one per ChumTitle entry, under a row of title tabs, plus a top-right
 * popup that opens AdvisoryRecord or AdvisorySetting. initPageView builds one AdvisoryHomePager
 * per tab child and binds each tab click to its index. Tab taps and page swipes both go through
 * titleChildSelect, which marks the tab selected and calls show() on that page. The pagers list is
 * shared by the adapter, tab selection and onActivityResult.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.aishePager.AdvisoryHomePager;
import com.talnetra.renrenxinli.aishePager.BasePager;
import com.talnetra.renrenxinli.domain.TopPopupItem;
import com.talnetra.renrenxinli.popupBar.TopPopup;

import java.util.ArrayList;

import me.joesupper.core.Callback;

public class AdvisoryHome extends Base {
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private LayoutInflater mInflater;
	/**
	 * Indexed in step with the tab children and ChumTitle order. It is filled in initPageView
	 * before titleChildSelect(0) reads it.
	 */
	private ArrayList<BasePager> pagers;
	private LinearLayout titleView;

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_right_view:
				TopPopup topPopup = new TopPopup(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, AdvisoryHome.this, R.layout.top_popup_view,
						R.string.advisory_record, Config.initAdvisoryHomePopupData(), new Callback<TopPopupItem>() {
							@Override
							public void call(TopPopupItem... t) {
								TopPopupItem popupItem = t[0];
								switch (popupItem.getR_title()) {
								case R.string.advisory_record:
									startActivity(new Intent(AdvisoryHome.this, AdvisoryRecord.class));
									break;
								case R.string.advisory_setting:
									startActivity(new Intent(AdvisoryHome.this, AdvisorySetting.class));
									break;
								default:
									break;
								}
							}
						});
				topPopup.show();
				topPopup.showAsDropDown(v, 0, -10);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advisory_home);
		initTitle(R.string.advisory_home);
		setTopRightIcon(R.drawable.top_drop_down_icon, buttonListener);

		titleView = (LinearLayout) findViewById(R.id.advisory_home_title_view);
		mPager = (ViewPager) findViewById(R.id.advisory_home_pager);

		mInflater = getLayoutInflater();
		initPageView();
		// Nothing else selects the first tab and shows its page when the screen opens, so this is
		// done by hand.
		titleChildSelect(0);
	}

	private void initPageView() {
		pagers = new ArrayList<BasePager>();
		// The number of tab views in the layout sets the page count. ChumTitle.values()[i] throws
		// if the layout holds more than two children.
		int count = titleView.getChildCount();
		for (int i = 0; i < count; i++) {
			// Each page gets its own freshly inflated refresh-list view and the tab's title
			// resource.
			pagers.add(new AdvisoryHomePager(this, mInflater.inflate(R.layout.loading_refresh_list, null), ChumTitle.values()[i].getTitle()));
			((TextView) titleView.getChildAt(i)).setText(getString(ChumTitle.values()[i].getTitle()));
			titleView.getChildAt(i).setOnClickListener(new TopTitleOnClickListener(i));
		}

		mPagerAdapter = new MainPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		// ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept built.
		mPager.setOffscreenPageLimit(0);
		mPager.setOnPageChangeListener(pageChangeListener);
	}

	final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			titleChildSelect(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	class MainPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's own view is its key object, because instantiateItem returns the view
			// itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. The BasePager keeps its container, so instantiateItem can
			// re-add that same view later.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager pager = pagers.get(position);
			View retView = pager.getContainer();
			container.addView(retView);
			return retView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
			// current ones.
			return POSITION_NONE;
		}
	}

	/**
	 * Declaration order sets tab and page order: index 0 is advisory_bid and index 1 is
	 * advisory_tel_orders.
	 */
	enum ChumTitle {
		advisory_bid(R.string.advisory_bid), advisory_tel_orders(R.string.advisory_tel_orders);
		private int title;

		private ChumTitle(int title) {
			this.title = title;
		}

		public int getTitle() {
			return title;
		}

		public String getName() {
			return name();
		}

	}

	private void titleChildSelect(int index) {
		int count = titleView.getChildCount();
		for (int i = 0; i < count; i++) {
			titleView.getChildAt(i).setSelected(false);
		}
		// 标记当前标题为选中
		titleView.getChildAt(index).setSelected(true);
		pagers.get(index).show();
	}

	private class TopTitleOnClickListener implements View.OnClickListener {
		private int index = 0;

		private TopTitleOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			titleChildSelect(index);
			// A tap that changes the page also fires onPageSelected, so the page's show() runs
			// twice for that tap.
			mPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every page receives every result, so each must ignore request codes it did not start.
		for (BasePager pager : pagers) {
			pager.onActivityResult(requestCode, resultCode, data);
		}
	}

}
