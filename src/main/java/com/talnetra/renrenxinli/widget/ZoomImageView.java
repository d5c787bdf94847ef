/*
 * Shows a picture through its own matrix so that it can be pinched, double-tapped and dragged.
 * Both gesture detectors change the shared matrix and scale field, and each change ends in
 * keepInside, which pulls the picture back so it fills the view or sits centred. A new drawable or
 * a new view size resets the picture to the centred fit.
 */
package com.talnetra.renrenxinli.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原，放大后可拖动。resetImage() 回到居中适应大小。
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix matrix = new Matrix();
	/** 相对于适应大小的放大倍数 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles: any zoom returns to the fit, and a fitted picture doubles
				// around the tap.
				if (scale > 1f) {
					resetImage();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Dragging moves only a zoomed picture; at fit size the scroll changes nothing.
				if (scale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					keepInside();
				}
				return true;
			}
		});
	}

	/**
	 * 还原：图片居中并完整显示
	 */
	public void resetImage() {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// The scale resets even when nothing can be laid out yet, so a later zoom starts from the
		// fit; onSizeChanged repeats the layout once the view has a size.
		scale = 1f;
		if (drawable == null || width == 0 || height == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER uses the smaller ratio and centres the result, e.g. a 2000x1000 picture in a
		// 1000x1000 view becomes 1000x500 with 250 pixels above and below.
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大时自己处理拖动，不让 ViewPager 翻页
		getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		return true;
	}

	private void zoom(float factor, float x, float y) {
		// Clamps the total scale to 1..4. At scale 3 a factor of 2 gives 4, so the matrix is
		// scaled by 4/3 around the focus point and the total matches.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		if (target == 1f) {
			resetImage();
			return;
		}
		matrix.postScale(target / scale, target / scale, x, y);
		scale = target;
		keepInside();
	}

	/**
	 * 图片比控件大时不留空边，比控件小时居中
	 */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// Per axis, a picture no wider than the view is centred, e.g. width 600 at left 100 in a
		// 1000-wide view moves by 100 to left 200; a wider one shifts only to close a gap at
		// either edge.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
