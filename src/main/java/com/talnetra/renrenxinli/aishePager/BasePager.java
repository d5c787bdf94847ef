/*
 * Base for pagers hosted by a Base activity. It holds the activity, the pager's root view, its
 * title id and an optional progress bar, and declares the callbacks a pager must implement. show
 * builds the UI once through initUI and refreshes on every call, while uploadData always runs
 * reloadUiData before refresh. Equality and hashing depend only on getTag, and the scroll helpers
 * expect a ScrollView with id scroll_ui_layout inside the container.
 */
package com.talnetra.renrenxinli.aishePager;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;

public abstract class BasePager {

	protected Base activity;
	protected View container;
	/**
	 * Set after the first initUI in show. setInit(false) makes the next show build the UI again.
	 */
	private boolean init = false;

	/****************************************************************/

	private int title;

	/**
	 * Subclasses assign it; while it is null, showProgressDialog and hideProgressDialog do
	 * nothing.
	 */
	protected View progressBar; // 加载条

	/****************************************************************/

	protected BasePager(Base activity, View v) {
		this.activity = activity;
		this.container = v;
	}

	// 当前title
	protected BasePager(Base activity, View v, int title) {
		this.activity = activity;
		this.container = v;
		// Subclasses switch on this id through getTitle; the two-argument constructor leaves it 0.
		this.title = title;
	}

	public abstract void initUI();

	/**
	 * 首次显示时初始化UI，然后刷新数据
	 */
	public void show() {
		if (!init) {
			initUI();
			init = true;
		}
		// refresh runs on every show, including the first one right after initUI.
		refresh();
	}

	/**
	 * 通过类型来更新数据
	 */
	public abstract void refresh();

	/******************************************************************************************/

	/**
	 * 通用数据更新
	 * 
	 * @param tPagerTitle 区分哪个title更新
	 */
	public abstract void reloadUiData(int tPagerTitle);

	/**
	 * 更新数据
	 * 
	 * @param requestCode
	 *            request code of the returning activity
	 * @param tAdapterPosition
	 *            数据，Adapter加载时position
	 */
	public abstract void reloadUiData(int requestCode, int tAdapterPosition);

	public void uploadData(int tPagerTitle) {
		// Reload first, then redraw, so refresh sees the reloaded data.
		reloadUiData(tPagerTitle);
		refresh();
	}

	public void uploadData(int requestCode, int tAdapterPosition) {
		reloadUiData(requestCode, tAdapterPosition);
		refresh();
	}

	/**
	 * 拒绝新添加项
	 */
	public abstract void rejectItemData(Object message);

	/**
	 * 增加新add加入项的数据
	 * 
	 * @param message
	 */
	public abstract void joinItemData(Object message);

	/**
	 * 退出项
	 * 
	 * @param message
	 */
	public abstract void outItemData(Object message);

	/**
	 * 修改
	 * 
	 * @param message
	 */
	public abstract void changeItemData(Object message);

	/**
	 * 取消对应接收者
	 */
	public void unregisterReceiver() {

	}

	/**
	 * 按键事件分发
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	/******************************************************************************************/

	/**
	 * 给Activity方法回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 提示信息
	 * 
	 * @param msg
	 */
	protected void showToast(int msg) {
		activity.showToast(msg);
	}

	/**
	 * 提示信息
	 * 
	 * @param msg
	 */
	protected void showToast(String msg) {
		activity.showToast(msg);
	}

	// 得到当前布局
	public ScrollView scrollView() {
		// Returns null if the container has no view with that id. uiToTop and showUI repeat the
		// lookup and use the result without a check.
		return (ScrollView) container
				.findViewById(R.id.scroll_ui_layout);
	}

	// 滚动到最上面
	public void uiToTop() {
		ScrollView myScrollView = (ScrollView) container
				.findViewById(R.id.scroll_ui_layout);

		
		myScrollView.smoothScrollTo(0, 0);
	}

	// 是否显示
	public void showUI(boolean isShow) {

		ScrollView myScrollView = (ScrollView) container
				.findViewById(R.id.scroll_ui_layout);
		// INVISIBLE keeps the scroll view's space in the layout, unlike GONE.
		myScrollView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	/******************************************************************************************/

	public Activity getActivity() {
		return activity;
	}

	public View getContainer() {
		return container;
	}

	/**
	 * 隐藏进度对话框
	 */
	protected void hideProgressDialog() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示进度对话框
	 */
	protected void showProgressDialog() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/*******************************************************************************************/

	public Integer getTag() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		// Pagers whose tags are both null are equal; otherwise tags are compared with equals.
		// Example: tags 3 and 3 are equal, but 3 and null are not.
		return o instanceof BasePager
				&& (getTag() != null ? getTag().equals(
						((BasePager) o).getTag()) : ((BasePager) o).getTag() == null);

	}

	@Override
	public int hashCode() {
		// Follows equals: pagers with equal tags, or both without one, hash alike.
		return getTag() != null ? getTag().hashCode() : 0;
	}

	/**
	 * @param init
	 *            the init to set
	 */
	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * @return the title
	 */
	public int getTitle() {
		return title;
	}

}
