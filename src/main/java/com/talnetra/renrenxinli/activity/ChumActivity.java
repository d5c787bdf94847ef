/*
 * Shows two swipeable lists under a tab strip, one ChumPager per child view of the title strip.
 * initPageView builds the pagers and labels the tabs from ChumTitle, then wires the ViewPager.
 * Selection stays in sync both ways: a tab click calls titleChildSelect and moves the pager, and a
 * page swipe calls titleChildSelect through the page-change listener.
 */
package com.talnetra.renrenxinli.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.aishePager.BasePager;
import com.talnetra.renrenxinli.aishePager.ChumPager;

import java.util.ArrayList;

public class ChumActivity extends Base {

	private LinearLayout titleView;
	private ViewPager mPager;
	private LayoutInflater mInflater;
	private PagerAdapter mPagerAdapter;
	private ArrayList<BasePager> pagers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chum_layout);

		initBack(buttonListener);
		initTitle(R.string.chum);

		titleView = (LinearLayout) findViewById(R.id.chum_title_view);
		mPager = (ViewPager) findViewById(R.id.chum_pager);
		mInflater = getLayoutInflater();
		
		// Must run before titleChildSelect(0), which reads pagers.
		initPageView();
		titleChildSelect(0);
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Each tab gets its own listener holding its fixed position in the strip.
	 */
	private class TopTitleOnClickListener implements View.OnClickListener {
		private int index = 0;

		private TopTitleOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			titleChildSelect(index);
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * Clears selection on every tab, then selects one and calls show on its pager, so show runs
	 * again each time a page becomes current.
	 */
	private void titleChildSelect(int index) {
		int childCount = titleView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			titleView.getChildAt(i).setSelected(false);
		}
		titleView.getChildAt(index).setSelected(true);
		pagers.get(index).show();
	}

	class MainPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the pager's own view as the key object, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager pager = pagers.get(position);
			View view = pager.getContainer();
			// Adds the view each pager already holds instead of inflating a new one, so a page
			// keeps its content across destroy and re-create.
			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop and re-create every page on
			// notifyDataSetChanged.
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
		public void onPageSelected(int position) {
			titleChildSelect(position);
		}
	};

	private void initPageView() {
		pagers = new ArrayList<BasePager>();
		// The loop indexes ChumTitle.values() by child position, so the title strip must have no
		// more children than ChumTitle has constants, and each child must be a TextView.
		for (int i = 0; i < titleView.getChildCount(); i++) {
			pagers.add(new ChumPager(this, mInflater.inflate(
					R.layout.pager_cat_layout, null), ChumTitle.values()[i].getTitle()));
			TextView title = (TextView) titleView.getChildAt(i);
			title.setText(getString(ChumTitle.values()[i].getTitle()));
			titleView.getChildAt(i).setOnClickListener(new TopTitleOnClickListener(i));
		}
		mPagerAdapter = new MainPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		mPager.setOffscreenPageLimit(0);
		mPager.setOnPageChangeListener(pageChangeListener);
	}

	enum ChumTitle {
		/**
		 * Order matters: the constant at index i labels the tab and pager at index i.
		 */
		concerns_me(R.string.chum_concerns_me), me_concerns(R.string.chum_me_concerns);

		private int title;

		private ChumTitle(int title) {
			this.title = title;
		}

		public int getTitle() {
			return title;
		}

		public String getName() {
			return this.name();
		}
	}
}
