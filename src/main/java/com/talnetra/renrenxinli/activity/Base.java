/*
 * Base class for the app's screens. In onCreate every subclass gets portrait lock, image-loader
 * setup, a network check and analytics, plus helpers that fill in the common top bar, show one
 * progress dialog, show short toasts and post a notification for a chat message. The top-bar
 * helpers look views up by fixed ids, so they must run after setContentView with a layout that has
 * those ids. The lifecycle overrides come in pairs: onCreate passes the activity to
 * ActivityFactory.add and onDestroy to remove, and onResume and onPause resume and pause the
 * shared ImageLoader and report to MobclickAgent. onStop and onDestroy stop or destroy the loader
 * only when ActivityFactory.isOnly or isEmpty allows it.
 */
package com.talnetra.renrenxinli.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.utils.CommonUtil;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/**
 * 所有Activity的基类，其中包含了许多公有的操作，程序中的会频繁使用的toast、prossdialog等
 */
public abstract class Base extends Activity {

	/**
	 * Set in onCreate and used by notifyNewMessage, so a subclass must call super.onCreate before
	 * any notification is posted.
	 */
	protected NotificationManager notificationManager;

	//////// 基本控件
	protected ProgressDialog progressDialog;
	/**
	 * ImageLoader.getInstance returns one process-wide instance, so every screen shares this
	 * loader and its pause, resume, stop and destroy state.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the rest of setup; the matching ActivityFactory.remove in onDestroy keeps
		// the isOnly and isEmpty checks accurate.
		ActivityFactory.add(this);
		// 竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 图片资源初始化
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Looked up once per screen; notifyNewMessage posts and cancels through this manager.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 统计部分
		MobclickAgent.setCatchUncaughtExceptions(true);
		// Checked on every screen creation, so the offline toast appears each time a new screen
		// opens without a connection.
		if (!InternetUtil.hasInternet()) {
			showToast("当前无网络！");
		}
	}

	/**
	 * Returns this typed as Base, so anonymous listeners and tasks in subclasses can reach the
	 * activity without a qualified this.
	 */
	public Base getActivity() {
		return this;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * 获取屏幕的宽度
	 */
	public int initScreenW() {
		// A new DisplayMetrics is filled from the default display on each call, so the value
		// follows the current window manager state and is not cached.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public int initScreenH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	////////// 头部
	protected void initTitle(int title, int color) {
		// Resolves the string resource and defers to the String overload; the same pattern is used
		// by every int overload below.
		initTitle(getString(title), color);
	}

	protected void initTitle(int title) {
		initTitle(getString(title));
	}

	protected void initTitle(String title) {
		// The layout must contain R.id.top_title, otherwise the lookup returns null and setText
		// fails.
		TextView top_title = ((TextView) findViewById(R.id.top_title));
		top_title.setText(title);
		top_title.setVisibility(View.VISIBLE);
	}

	protected void initTitle(String title, int color) {
		TextView top_title = ((TextView) findViewById(R.id.top_title));
		top_title.setText(title);
		top_title.setTextColor(color);
		top_title.setVisibility(View.VISIBLE);
	}

	protected void setTopNumber(int number) {
		TextView tv = ((TextView) findViewById(R.id.top_number));

		// Zero or a negative count hides the badge entirely instead of showing 0; for example 3
		// shows "3" and 0 sets GONE.
		if (number > 0) {
			tv.setText(String.valueOf(number));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	public void uiToTop() {
		ScrollView sv = (ScrollView) findViewById(R.id.scroll_ui_layout);
		// Layouts without R.id.scroll_ui_layout make this a no-op instead of a failure.
		if (sv != null) {
			sv.smoothScrollTo(0, 0);
		}
	}

	/**
	 * ////////////////////////////////////////////////////////////////////////
	 * ////// 设置顶部回退按钮
	 * 
	 * @param backListener
	 */
	protected void initBack(View.OnClickListener backListener) {
		TextView back = (TextView) findViewById(R.id.top_back_view);
		// Unlike initBack(String, int, listener), this sets the listener even when it is null and
		// leaves the existing text and icon untouched.
		back.setOnClickListener(backListener);
		back.setVisibility(View.VISIBLE);
	}

	/**
	 * @param rid
	 * @param onClick
	 */
	protected void initBackText(int rid, View.OnClickListener onClick) {
		initBack(rid, R.drawable.top_back_icon, onClick);
	}

	protected void initBackText(String text, View.OnClickListener onClick) {
		initBack(text, R.drawable.top_back_icon, onClick);
	}

	/**
	 * @param iconImg
	 * @param onClick
	 */
	protected void initBackIcon(int iconImg, View.OnClickListener onClick) {
		initBack(null, iconImg, onClick);
	}

	/**
	 * @param rid
	 * @param iconImg
	 * @param onClick
	 */
	protected void initBack(int rid, int iconImg, View.OnClickListener onClick) {
		// A resource id of 0 becomes null text, which the next overload treats as keep the current
		// label.
		initBack(rid == 0 ? null : getString(rid), iconImg, onClick);
	}

	/**
	 * @param text
	 * @param iconImg
	 * @param onClick
	 */
	protected void initBack(String text, int iconImg, View.OnClickListener onClick) {
		TextView back = (TextView) findViewById(R.id.top_back_view);

		// Empty or null text keeps whatever label the layout already has; for example
		// initBackIcon(icon, l) passes null and only the icon and listener change.
		if (!StringUtils.isEmpty(text)) {
			back.setText(text);
		}
		// An icon of 0 clears all compound drawables, so the back view then shows text only.
		if (iconImg != 0) {
			Drawable img = getResources().getDrawable(iconImg);
			back.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		} else {
			back.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// A null listener keeps any listener set earlier instead of clearing it.
		if (onClick != null) {
			back.setOnClickListener(onClick);
		}
		back.setVisibility(View.VISIBLE);
	}

	/**
	 * ////////////////////////////////////////////////////////////////////////
	 * ///// 设置顶部文字显示
	 * 
	 * @param rid
	 * @param rightListener
	 */
	protected void setTopRight(int rid, View.OnClickListener rightListener) {
		setTopRight(getString(rid), rightListener);
	}

	protected void setTopRight(String text, View.OnClickListener rightListener) {
		TextView rightView = (TextView) findViewById(R.id.top_right_view);
		if (!StringUtils.isEmpty(text)) {
			rightView.setText(text);
		}
		// Unlike setTopRightIcon, the listener is set even when null, which removes any earlier
		// click handler.
		rightView.setOnClickListener(rightListener);
		rightView.setVisibility(View.VISIBLE);
	}

	protected void setTopRightText(String text) {
		TextView rightView = (TextView) findViewById(R.id.top_right_view);
		if (!StringUtils.isEmpty(text)) {
			rightView.setText(text);
		}
	}

	/**
	 * ////////////////////////////////////////////////////////////////////////
	 * /////// 设置顶部右侧按钮，可带有ICON
	 * 
	 * @param icon
	 * @param rightListener
	 */
	protected void setTopRightIcon(int icon, View.OnClickListener rightListener) {
		setTopRightIcon(icon, false, 0, rightListener);
	}

	protected void setTopRightIcon(int icon, int title, View.OnClickListener rightListener) {
		setTopRightIcon(icon, false, title, rightListener);
	}

	protected void setTopRightIcon(int icon, boolean viewRight, int title, View.OnClickListener rightListener) {
		// A title id of 0 becomes the empty string, which then clears the right-hand text at
		// setText.
		setTopRightIcon(icon, viewRight, title == 0 ? "" : getString(title), rightListener);
	}

	protected void setTopRightIcon(int icon, boolean viewRight, String title, View.OnClickListener rightListener) {
		TextView right = (TextView) findViewById(R.id.top_right_view);

		right.setText(title);
		if (icon != 0) {
			Drawable img = getResources().getDrawable(icon);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set to its minimum size first.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

			// viewRight puts the icon after the text; otherwise it sits before the text.
			if (viewRight) {
				right.setCompoundDrawables(null, null, img, null);
			} else {
				right.setCompoundDrawables(img, null, null, null);
			}
		}
		if (rightListener != null) {
			right.setOnClickListener(rightListener);
		}
		right.setVisibility(View.VISIBLE);
	}

	public void debug(String msg) {
		// Both debug and error log under the tag "debug", differing only in log level.
		Log.d("debug", msg);
	}

	public void error(String msg) {
		Log.e("debug", msg);
	}

	public void debug(int rid) {
		debug(getString(rid));
	}

	/**
	 * ///////////////////////////////////////////////////////////////////
	 * ///////// 显示加载对话框
	 */
	public void showProgressDialog() {
		showProgressDialog(R.string.loading, true, null);
	}

	public void showProgressDialog(int msg, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		try {
			// Indeterminate dialog with no title; cancelable and cancelListener decide whether
			// back dismisses it and what runs then.
			progressDialog = ProgressDialog.show(this, null, getString(msg), true, cancelable, cancelListener);
			progressDialog.show();
		} catch (Exception e) {
			// Any exception while creating or showing is only logged; progressDialog then keeps
			// its previous value.
			error("progress dialog error");
			error(e.toString());
		}
	}

	/**
	 * 关闭加载对话框
	 */
	public void hideProgressDialog() {
		try {
			// The null check and the reset to null make repeated calls harmless, and only the
			// dialog most recently stored is dismissed.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	public void showToast(int rid) {
		showToast(getString(rid));
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	<P, T extends AsyncTask<P, ?, ?>> void startMyTask(T task, P... param) {
		// The generic P ties the argument array's type to the task's parameter type before handing
		// both to InternetUtil.startMyTask.
		InternetUtil.startMyTask(task, param);
	}

	/**
	 * Used both as the PendingIntent request code and as the notification id.
	 */
	private static final int notifiId = 11;

	protected void notifyNewMessage(EMMessage message) {
		// 判断app是否在前台运行
		if (EasyUtils.isAppRunningForeground(this)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);

			String ticker = CommonUtil.getMessageDigest(message, this);
			// Only text messages are rewritten: each bracketed run of two or three characters is
			// replaced, so "hi[ok]" becomes "hi[表情]".
			if (message.getType() == EMMessage.Type.TXT)
				ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
			mBuilder.setTicker(message.getFrom() + ": " + ticker);
			// Tapping the notification starts DefHome; NEW_TASK is set on the intent.
			Intent intent = new Intent(this, DefHome.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ONE_SHOT allows this PendingIntent to be sent only once.
			PendingIntent contentIntent = PendingIntent.getActivity(this,
					notifiId,
					intent,
					PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(contentIntent);
			Notification notification = mBuilder.build();
			// Both calls use notifiId, so each new message replaces the same notification slot
			// rather than stacking.
			notificationManager.notify(notifiId, notification);
			notificationManager.cancel(notifiId);
		}
	}

    @Override
    protected void onResume() {
		super.onResume();
		// 统计部分
		MobclickAgent.onResume(this);
		// Paired with pause in onPause, so background screens do not keep the shared loader's work
		// running.
		imageLoader.resume();
    }
    @Override
    protected void onPause() {
    	super.onPause();
		MobclickAgent.onPause(this);
    	imageLoader.pause();
    }
    
    @Override
    protected void onStop() {
    	// The shared loader is stopped before the superclass stop runs, and only when no other
    	// screen is open: a stop cancels every screen's loads, the resumed one's too.
    	if (ActivityFactory.isOnly(this)) imageLoader.stop();
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	ActivityFactory.remove(this);
    	// The loader is shared by every open screen: it goes with the last one.
    	if (ActivityFactory.isEmpty() && imageLoader.isInited()) imageLoader.destroy();
    	super.onDestroy();
    }

    /**
     * Empty hook that subclasses can override.
     */
    protected void outAppAlert() {}
}
