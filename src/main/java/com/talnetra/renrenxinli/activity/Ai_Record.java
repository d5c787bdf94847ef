/*
 * Hosts three mood-record tabs in a ViewPager. Each title view child is matched to an
 * AiRecordTitle and its own Ai_RecordPager. Tapping a title and swiping a page both go through
 * titleChildSelect and send the MOOD_USER_LOGIN_STATUS_PAGER broadcast, which the activity's own
 * receiver turns into a login prompt on the personal tab. pageIndex holds the current tab and is
 * used by onRestart, by the receiver and by the title highlight. The top-right button opens
 * PostedDynamic for a result that reloads the personal tab.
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
import com.talnetra.renrenxinli.aishePager.Ai_RecordPager;
import com.talnetra.renrenxinli.aishePager.BasePager;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;

public class Ai_Record extends Base  {
	private LayoutInflater mInflater;
	
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Index of the tab being shown, kept in step by both the page listener and the title clicks.
	 */
	private int pageIndex = 0;
	private LinearLayout titleView;
	private ArrayList<BasePager> pagers;
	private MoodStatusBroadcastReceiver moodStatusBroadcastReceiver;
	enum GestureMode {onClick, pager};
	/**
	 * Lets a title click tell whether setCurrentItem already fired onPageSelected, which would
	 * have sent the broadcast.
	 */
	private GestureMode mode = GestureMode.pager;
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);   
		setContentView(R.layout.ai_record_layout);
        initTitle(R.string.mood);
        setTopRightIcon(R.drawable.top_plus, buttonListener);
        titleView = (LinearLayout) findViewById(R.id.ai_record_title_view);
        mPager = (ViewPager) findViewById(R.id.ai_record_pager);
        mInflater = this.getLayoutInflater();
		initPageView();
		mPager.setCurrentItem(pageIndex);
		titleChildSelect(pageIndex);
		initReceiver();
    }

	private void initPageView() {
		pagers = new ArrayList<BasePager>();
		// The number of title children sets the number of pages, and each index also reads
		// AiRecordTitle.values()[i], so the layout must not have more children than the enum has
		// constants.
		for(int i=0; i<titleView.getChildCount(); ++i) {
			pagers.add(new Ai_RecordPager(this, mInflater.inflate(R.layout.pager_cat_layout, null), AiRecordTitle.values()[i].getTitle()));
			((TextView)titleView.getChildAt(i)).setText(getString(AiRecordTitle.values()[i].getTitle()));
			titleView.getChildAt(i).setOnClickListener(new TopTitleOnClickListener(i));
		}
		mPagerAdapter = new MainPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		// ViewPager raises limits below 1 to 1, so neighbouring pages are still kept.
		mPager.setOffscreenPageLimit(0);
		mPager.setOnPageChangeListener(pageChangeListener);
	}
	
	final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override public void onPageSelected(int index) {
			mode = GestureMode.pager;
			pageIndex = index;
			titleChildSelect(index);
			Intent intent = new Intent("com.talnetra.yaoji.MOOD_USER_LOGIN_STATUS_PAGER");
			sendBroadcast(intent);
		}
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override public void onPageScrollStateChanged(int state) {}
	};
	
	private class TopTitleOnClickListener implements View.OnClickListener {
		private int index = 0;
		private TopTitleOnClickListener(int index) {
			this.index = index;
		}
		@Override public void onClick(View v) {
			mode = GestureMode.onClick;
			pageIndex = index;
			titleChildSelect(index);
        	// When the page actually changes, this also fires onPageSelected, which sets mode back
        	// to pager and sends the broadcast itself; then it is not sent a second time here.
        	mPager.setCurrentItem(index);
        	if (mode == GestureMode.onClick) {
				Intent intent = new Intent("com.talnetra.yaoji.MOOD_USER_LOGIN_STATUS_PAGER");
				sendBroadcast(intent);
        	}
		}
	}
	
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
			View v = pagers.get(position).getContainer();
			container.addView(v);
			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when the data set changes.
			return POSITION_NONE;
		}
	}
	
    @Override
    protected void onRestart() {
    	super.onRestart();
        // Reloads only the tab that is showing when the user comes back to this activity.
        pagers.get(pageIndex).refresh();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with registerReceiver in initReceiver, called from onCreate.
    	unregisterReceiver(moodStatusBroadcastReceiver);
    }
    
    private void titleChildSelect(int index) {
    	int len = titleView.getChildCount();
    	for(int i=0; i<len; ++i) {
    		titleView.getChildAt(i).setSelected(false);
    	}
    	// Exactly one title is left selected, and the pager for the same index is asked to show.
    	titleView.getChildAt(index).setSelected(true);
    	pagers.get(index).show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	switch (requestCode) {
		case Constants.AI_RECORD_REQUEST:
			switch (resultCode) {
			case Constants.POSTED_DYNAMIC_SUCCESS:
				// Index 2 is my_record in the enum's order, so a successful post reloads only the
				// personal tab.
				pagers.get(2).initUI();
				break;
			default:
				break;
			}
			break;
		}
    }
    
    private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Ai_Record.this, PostedDynamic.class);
	        startActivityForResult(intent, Constants.AI_RECORD_REQUEST);
		}
	};
	
	enum AiRecordTitle {
		record_plaza(R.string.record_plaza),
		friends_records(R.string.friends_records),
		my_record(R.string.my_record);
		private int title;
		private AiRecordTitle(int title) {
			this.title = title;
		}
		public int getTitle() {
			return title;
		}
		public String getName() {
			return name();
		}
	}
	
	private void initReceiver() {
		moodStatusBroadcastReceiver = new MoodStatusBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talnetra.yaoji.MOOD_USER_LOGIN_STATUS_PAGER");
		// The receiver is registered with priority 14 for the same action the activity sends on
		// every tab change.
		intentFilter.setPriority(14);
		registerReceiver(moodStatusBroadcastReceiver, intentFilter);
	}
	
	private class MoodStatusBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String intentAction = intent.getAction();
			if ("com.talnetra.yaoji.MOOD_USER_LOGIN_STATUS_PAGER".equals(intentAction)) {
				userLogin();
			}
		}
	}
	
	private void userLogin() {
		// Only the my_record tab needs a login; on the other tabs the broadcast does nothing.
		switch (AiRecordTitle.values()[pageIndex].getTitle()) {
		case R.string.my_record:
			if(!UserUtils.loginStatus()) {
				UserUtils.loginTip(this);
			}
			break;
		}
	}
}
