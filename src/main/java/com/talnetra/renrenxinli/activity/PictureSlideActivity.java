/*
 * Shows a swipeable full-screen gallery of the photos passed in the intent's "photos" extra,
 * opening at the page given by "index". Each page is an EnlargeFragment built from one photo's img
 * value. When the user moves to another page, the image view tagged with that photo's img value
 * has its zoom reset.
 */
package com.talnetra.renrenxinli.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.widget.EnlargeFragment;
import com.talnetra.renrenxinli.widget.ZoomImageView;

import java.util.ArrayList;

public class PictureSlideActivity extends FragmentActivity {
	private ViewPager mPager;
	private ArrayList<Photo> photos;
	private int index;
	private int lastPosition;
	/**
	 * Only onPageSelected does anything; the scroll callbacks are left empty.
	 */
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			if (index != lastPosition) {
				// Finds the page's image by the view tag equal to the photo's img value.
				ZoomImageView img = (ZoomImageView) mPager.findViewWithTag(photos.get(index).getImg());
				img.resetImage();
				lastPosition = index;
			}
		}
	};

	/**
	 * Reads photos lazily, so photos must be set before this adapter is attached in onCreate.
	 */
	private FragmentStatePagerAdapter fragmentPagerAdp = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Fragment getItem(int position) {
			return EnlargeFragment.newInstance(photos.get(position).getImg());
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.picture_gallery_layout);

		photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photos");
		index = getIntent().getIntExtra("index", 0);

		mPager = (ViewPager) findViewById(R.id.picture_gallery_pager);
		mPager.setAdapter(fragmentPagerAdp);
		// The listener is attached after this call, so the initial jump to index triggers no
		// reset.
		mPager.setCurrentItem(index);
		mPager.setOnPageChangeListener(listener);

	}

}
