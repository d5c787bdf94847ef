/*
 * Shows two tabbed lists of sister entries in a ViewPager, with one SistersHomePager built for
 * each child of the tab strip. onCreate builds the pages, opens the pager on indexPage and then
 * registers a broadcast receiver. Tab clicks and swipes both go through titleChildSelect, which
 * marks the chosen tab and calls show on its page. Broadcasts about created, joined, quit or
 * deleted entries are passed to the pages, and so are activity results.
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

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.aishePager.BasePager;
import com.talnetra.renrenxinli.aishePager.SistersHomePager;
import com.talnetra.renrenxinli.domain.SisterDateItem;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.ArrayList;

/**
 * 闺蜜列表
 * 
*/
@SuppressWarnings("deprecation")
public class SistersHome extends Base  {

	/**
	 * 切换不同标签的索引
	 */
	private LinearLayout titleView;
	
	/**
	 * 实现滚动的ViewPager
	 */
	private ViewPager mPager;

	/**
	 * adapter，显示每一个主窗口view
	 */
	private PagerAdapter mPagerAdapter;
	
	/**
	 * ViewPager中所有的界面
	 */
	private ArrayList<BasePager> pagers;
	
	/**
	 * 用于加载ViewPager中界面的布局
	 */
	private LayoutInflater mInflater;
	
	/**
	 * 当前显示窗口
	 */
	private int indexPage = 1;
	
	/**
	 * 每一个v4标签
	 */
	enum ChumCircleTitle {
		/**
		 * 我的闺蜜
		 */
		my_sisters(R.string.my_sisters), 

		/**
		 * 推荐闺蜜
		 */
		recommended_sisters(R.string.recommended_sisters);
		
		/**
		 * A string resource id that is both the tab label and the argument passed to
		 * SistersHomePager and to reloadUiData.
		 */
		private int title;
		
		private ChumCircleTitle(int title) {
			this.title = title;
		}
		
		public int getTitle() {
			return title;
		}
		
		public String getName() {
			return this.name();
		}
		
	};
	

	/**
	 * 顶部标签排列
	 */
	private final int pager_my = 0,pager_recommend = 1;
	
	/**
	 * 接收闺蜜状态变更的广播接收器
	 */
	private SistersStatusBroadcastReceiver statusReceiver;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sisters_home);
		
		// 标题栏
		initBack(buttonListener);
		initTitle(R.string.sisters);
		// The plus icon uses the same buttonListener, which opens the create screen or the login
		// screen.
		setTopRightIcon(R.drawable.top_plus,buttonListener);
		
		titleView = (LinearLayout) findViewById(R.id.sisters_home_title_view);
		
		mPager = (ViewPager) findViewById(R.id.sisters_home_pager);
		mInflater = getLayoutInflater();
		// Must run after titleView and mInflater are assigned, because it reads both.
		initPageView();
		
		// indexPage starts at 1, so the screen opens on the recommended tab; tab highlighting
		// follows from pageChangeListener calling titleChildSelect.
		mPager.setCurrentItem(indexPage);
		
		initReceiver();
	}
	
	/**
	 * 初始化滚动组件的界面标签，对应主题标签
	 */
	private void initPageView() {
		pagers = new ArrayList<BasePager>();
		
		// Page i uses enum constant i, so the strip may hold at most two children (a third would
		// index past values()) and each child must be a TextView. The constant order makes page 0
		// my sisters and page 1 recommended.
		for (int i=0;i<titleView.getChildCount();i++) {
			// Each page gets its own freshly inflated list layout, inflated without a parent.
			pagers.add(new SistersHomePager(this, mInflater.inflate(R.layout.loading_refresh_list, null),ChumCircleTitle.values()[i].getTitle()));
			((TextView)titleView.getChildAt(i)).setText(getString(ChumCircleTitle.values()[i].getTitle()));
			titleView.getChildAt(i).setOnClickListener(new TopTitleOnClickListener(i));
		}

		mPagerAdapter = new MainPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		mPager.setOffscreenPageLimit(0);

		// This listener keeps indexPage and the tab highlight in step with swipes.
		mPager.setOnPageChangeListener(pageChangeListener);
    }
	
	/**
	 * 注册广播接收器，监听状态变换
	 */
	private void initReceiver() {
		statusReceiver = new SistersStatusBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_SISTERS_CREATE");
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_SISTERS_JOIN");
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_SISTERS_QUIT");
		intentFilter.addAction("com.talnetra.yaoji.CHANGE_SISTERS_DELETE");
		intentFilter.setPriority(29);
		registerReceiver(statusReceiver, intentFilter);
	}
	
	/**
	 * 页面切换时，所有图标和背景页面重置,新标签被选中
	 * @param index
	 */
	private void titleChildSelect(int index) {
		
		int childCount = titleView.getChildCount();
		
		for (int i=0;i<childCount;i++) {
			titleView.getChildAt(i).setSelected(false);
		}
		
		// index must be a valid child of the strip. A tab click calls this method directly and, if
		// the page changes, again through onPageSelected, so show can run twice for one click.
		titleView.getChildAt(index).setSelected(true);
		
		pagers.get(index).show();
		
    }

    /**
     * 窗口销毁
     */
    protected void onDestroy() {
    	super.onDestroy();
    	try {
    		unregisterReceiver(statusReceiver);
        } catch (Exception e){
        	 
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Every page receives every result, whatever the request code. The pages exist because
    	// onCreate built them before any result can arrive.
    	for(BasePager pager : pagers) {
			pager.onActivityResult(requestCode, resultCode, data);
		}
    };
    
	// 标题的监听
	private class TopTitleOnClickListener implements View.OnClickListener  {
		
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
	 * 标签点击监听
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				// Creating an entry requires login; without it the login screen opens instead.
				if(UserUtils.loginStatus()) {
					startActivity(new Intent(getActivity(),CreateSisters.class));
				} else {
					startActivity(new Intent(getActivity(),Login.class));
				}
				break;
			}
		}
	};

	/**
	 * ViewPager页面切换监听
	 */
	final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {
			
		}

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageSelected(int pageIndex) {
			indexPage = pageIndex;
			titleChildSelect(pageIndex);
		}

	};
	
	/**
	 * ViewPager适配器，显示每一个主界面标签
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
        public int getItemPosition(Object object) {    
	       // Because every item reports POSITION_NONE, each notifyDataSetChanged makes the pager
	       // remove and re-instantiate all of its page views.
	       return PagerAdapter.POSITION_NONE;    
        }    
   
        @Override    
        public void destroyItem(ViewGroup container, int position, Object object) {    
            container.removeView((View) object);    
        }    
        @Override    
        public Object instantiateItem(ViewGroup container, int position) {    
        	// Each page hands back the same container view every time, so destroyItem must remove
        	// it before it is added again, since a view can have only one parent.
        	View view = pagers.get(position).getContainer();
        	container.addView(view);    
            return view;    
        }    
    }
	
	/**
	 * 接收闺蜜变更状态
	 */
	private class SistersStatusBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.talnetra.yaoji.CHANGE_SISTERS_CREATE".equals(action)) {//创建闺蜜成功
				// Index 0 is the my sisters page by construction order, and a creation reloads
				// only that list.
				pagers.get(0).reloadUiData(ChumCircleTitle.my_sisters.getTitle());
			} else if("com.talnetra.yaoji.CHANGE_SISTERS_JOIN".equals(action)) {//加入闺蜜
				// getSerializableExtra returns null when no "item" extra was sent, and that null
				// is passed on unchanged.
				SisterDateItem item = (SisterDateItem)intent.getSerializableExtra("item");
				for(int i=0;i< pagers.size();i++) {
					// Join and quit are applied to every page so that both lists reflect the new
					// membership.
					pagers.get(i).joinItemData(item);
				}
			} else if("com.talnetra.yaoji.CHANGE_SISTERS_QUIT".equals(action)) {
				SisterDateItem item = (SisterDateItem)intent.getSerializableExtra("item");
				for(int i=0;i< pagers.size();i++) {
					pagers.get(i).outItemData(item);
				}
			} else if("com.talnetra.yaoji.CHANGE_SISTERS_DELETE".equals(action)) {
				SisterDateItem item = (SisterDateItem)intent.getSerializableExtra("item");
				// A delete touches only the my sisters list.
				pagers.get(0).rejectItemData(item);
			}
		}
		
	}

}
