/* Replacement of the pull-to-refresh library's base view (the library is not served by Maven Central): a layout holding the refreshable view and a label shown while refreshing. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView label;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int pullDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean scrollingWhileRefreshing;

    private float downY;
    /** 1 while pulling down at the start, -1 while pulling up at the end, 0 otherwise. */
    private int pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (64 * getResources().getDisplayMetrics().density);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, pullDistance / 5, 0, pullDistance / 5);
        label.setText("正在加载...");
        label.setVisibility(GONE);

        refreshableView = createRefreshableView(context, attrs);
        // The layout's attributes (id included) belong to this wrapper.
        refreshableView.setId(NO_ID);
        addLabel(label);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Puts the refreshing label above the refreshable view. */
    protected void addLabel(TextView label) {
        super.addView(label, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Children given in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setRefreshingLabel(CharSequence text) {
                label.setText(text);
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as a pull-down would; the listener hears of it once the main looper runs. */
    public final void setRefreshing() {
        if (refreshing)
            return;
        showRefreshing();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onPullDownToRefresh(PullToRefreshBase.this);
            }
        });
    }

    public final void onRefreshComplete() {
        refreshing = false;
        label.setVisibility(GONE);
    }

    private void showRefreshing() {
        refreshing = true;
        label.setVisibility(VISIBLE);
    }

    private int pullDirection(float dy) {
        if (refreshing || Math.abs(dy) < touchSlop)
            return 0;
        if (dy > 0 && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart())
            return 1;
        if (dy < 0 && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd())
            return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing && !scrollingWhileRefreshing)
            return true;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pulling = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            pulling = pullDirection(ev.getY() - downY);
            break;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pulling = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (pulling == 0)
                pulling = pullDirection(ev.getY() - downY);
            break;
        case MotionEvent.ACTION_UP:
            float dy = ev.getY() - downY;
            // Nothing moves while the finger drags in this stub: a refresh starts only on release,
            // at least pullDistance from the down point. In the library, the header follows the
            // finger and changes its label between pull and release.
            if (pulling > 0 && dy >= pullDistance) {
                showRefreshing();
                if (listener != null)
                    listener.onPullDownToRefresh(this);
            } else if (pulling < 0 && -dy >= pullDistance) {
                showRefreshing();
                if (listener != null)
                    listener.onPullUpToRefresh(this);
            }
            pulling = 0;
            break;
        case MotionEvent.ACTION_CANCEL:
            pulling = 0;
            break;
        }
        return true;
    }
}
