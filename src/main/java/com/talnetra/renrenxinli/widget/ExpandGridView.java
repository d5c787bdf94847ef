/*
 * A grid that measures itself to the height of all its rows instead of a scrolling viewport.
 */
package com.talnetra.renrenxinli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：放在列表或 ScrollView 里时按全部内容的高度显示
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST height lets the grid grow to fit every row; shifting by two keeps the
		// size inside the 30 bits a measure spec leaves for it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
