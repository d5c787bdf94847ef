/* Replacement of the support library's dialog helpers (the library itself can't be had): a list picker and a confirm dialog. */
package me.joesupper.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GlobalActivityUtil {
	public interface SelectCallback {
		void do_something(int which);

		void onCancel();
	}

	public interface AlertCallback {
		void do_something();

		void onCancel();
	}

	public static void select(Context context, int titleRes, CharSequence[] items, final SelectCallback callback) {
		new AlertDialog.Builder(context).setTitle(titleRes)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.do_something(which);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						callback.onCancel();
					}
				}).show();
	}

	public static void alert(Activity activity, String title, String msg, boolean cancelable, int okRes, int cancelRes,
			final AlertCallback callback) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(okRes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.do_something();
					}
				}).setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						callback.onCancel();
					}
				}).show();
	}
}
