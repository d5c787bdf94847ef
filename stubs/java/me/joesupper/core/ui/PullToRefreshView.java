/* Replacement of the support library's pull-to-refresh layout (the library itself can't be had): pulling its content down or up past its edge fires the header or footer listener. */
package me.joesupper.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private TextView header;
	private TextView footer;
	private float downY;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = indicator("正在刷新...");
		footer = indicator("正在加载...");
	}

	private TextView indicator(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		view.setVisibility(GONE);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(GONE);
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != header && getChildAt(i) != footer) {
				return getChildAt(i);
			}
		}
		return null;
	}

	/** Positive: pulling down at the top; negative: pulling up at the bottom; 0: neither. */
	private int pull(float dy) {
		View content = content();
		float slop = 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop();
		if (dy > slop && (content == null || !content.canScrollVertically(-1))) {
			return 1;
		}
		if (dy < -slop && (content == null || !content.canScrollVertically(1))) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return header.getVisibility() == GONE && footer.getVisibility() == GONE && pull(ev.getY() - downY) != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int pull = pull(ev.getY() - downY);
			if (pull > 0 && headerListener != null) {
				header.setVisibility(VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (pull < 0 && footerListener != null) {
				footer.setVisibility(VISIBLE);
				footerListener.onFooterRefresh(this);
			}
		}
		return true;
	}
}
