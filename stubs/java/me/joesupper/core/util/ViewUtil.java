/* Replacement of the support library's view helper (the library itself can't be had): sets a view's pressed and selected states. */
package me.joesupper.core.util;

import android.view.View;

public class ViewUtil {
	/** Selected is the highlight the layouts' state drawables show; pressed is usually false. */
	public static void viewHighlighted(View view, boolean pressed, boolean selected) {
		view.setPressed(pressed);
		view.setSelected(selected);
	}
}
