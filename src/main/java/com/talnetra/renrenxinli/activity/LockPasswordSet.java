/*
 * Collects a new lock passcode twice on a digit keypad and stores it only if both entries match.
 * isFirst chooses which buffer each tap fills. After every click, passShow redraws one selected
 * mark per typed digit and checks whether the entry is complete. An entry is complete when its
 * length equals the number of mark views. A completed first entry switches to confirmation; a
 * matching confirmation is saved through ActivityGlobal and reported with
 * SET_LOCK_PASSWORD_RESULT. A mismatch resets both buffers to the first entry. A delayed handler
 * message clears the marks so a full row stays visible briefly.
 */
package com.talnetra.renrenxinli.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.StringUtils;

/**
 * 用于设置和开启密码锁
 * 
 */
public class LockPasswordSet extends Base {

	/**
	 * True while the first entry is typed, false during confirmation; only passShow changes it
	 * after onResume.
	 */
	private boolean isFirst;
	/**
	 * Its child count sets the passcode length, and each child is selected for one typed digit.
	 */
	private LinearLayout markView;
	private StringBuilder unlockPassConfirm;
	private StringBuilder unlockPass;
	private TextView button_1;
	private TextView button_2;
	private TextView button_3;
	private TextView button_4;
	private TextView button_5;
	private TextView button_6;
	private TextView button_7;
	private TextView button_8;
	private TextView button_9;
	private TextView button_0;
	private FrameLayout delete;
	private TextView tips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.locking_password_layout);
		this.initBack(buttonListener);
		this.initTitle(R.string.set_locking_pass);
		this.setTopRight(R.string.cancel, buttonListener);
		this.isFirst = true;
		this.tips = (TextView) this.findViewById(R.id.locking_pass_tips);
		this.markView = (LinearLayout) this.findViewById(R.id.locking_pass_mark_view);
		this.button_1 = (TextView) this.findViewById(R.id.lock_pass_button_1);
		this.button_2 = (TextView) this.findViewById(R.id.lock_pass_button_2);
		this.button_3 = (TextView) this.findViewById(R.id.lock_pass_button_3);
		this.button_4 = (TextView) this.findViewById(R.id.lock_pass_button_4);
		this.button_5 = (TextView) this.findViewById(R.id.lock_pass_button_5);
		this.button_6 = (TextView) this.findViewById(R.id.lock_pass_button_6);
		this.button_7 = (TextView) this.findViewById(R.id.lock_pass_button_7);
		this.button_8 = (TextView) this.findViewById(R.id.lock_pass_button_8);
		this.button_9 = (TextView) this.findViewById(R.id.lock_pass_button_9);
		this.button_0 = (TextView) this.findViewById(R.id.lock_pass_button_0);
		this.delete = (FrameLayout) this.findViewById(R.id.lock_pass_button_delete);
		this.button_1.setOnClickListener(buttonListener);
		this.button_2.setOnClickListener(buttonListener);
		this.button_3.setOnClickListener(buttonListener);
		this.button_4.setOnClickListener(buttonListener);
		this.button_5.setOnClickListener(buttonListener);
		this.button_6.setOnClickListener(buttonListener);
		this.button_7.setOnClickListener(buttonListener);
		this.button_8.setOnClickListener(buttonListener);
		this.button_9.setOnClickListener(buttonListener);
		this.button_0.setOnClickListener(buttonListener);
		this.delete.setOnClickListener(buttonListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The buffers are rebuilt on each resume, so digits typed before the activity was paused
		// are dropped, and input restarts from the first entry.
		this.unlockPass = new StringBuilder();
		this.unlockPassConfirm = new StringBuilder();
		this.isFirst = true;
		this.tips.setText(R.string.lock_password_tips);
		this.initShowView();
	}

	/**
	 * Back and cancel finish without setting a result, so LockPassword's result switch matches
	 * nothing. Every other click ends in passShow, which sees the buffer as already updated.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_back_view:
			case R.id.top_right_view:
				LockPasswordSet.this.finish();
				break;
			case R.id.lock_pass_button_1:
				// Digits are appended without a cap here; the length limit comes only from
				// passShow changing phase once the length equals the child count.
				collectPass(isFirst, "1");
				break;
			case R.id.lock_pass_button_2:
				collectPass(isFirst, "2");
				break;
			case R.id.lock_pass_button_3:
				collectPass(isFirst, "3");
				break;
			case R.id.lock_pass_button_4:
				collectPass(isFirst, "4");
				break;
			case R.id.lock_pass_button_5:
				collectPass(isFirst, "5");
				break;
			case R.id.lock_pass_button_6:
				collectPass(isFirst, "6");
				break;
			case R.id.lock_pass_button_7:
				collectPass(isFirst, "7");
				break;
			case R.id.lock_pass_button_8:
				collectPass(isFirst, "8");
				break;
			case R.id.lock_pass_button_9:
				collectPass(isFirst, "9");
				break;
			case R.id.lock_pass_button_0:
				collectPass(isFirst, "0");
				break;
			case R.id.lock_pass_button_delete:
				// Delete trims only the buffer of the current phase, so once confirmation starts
				// the first entry can no longer be edited; an empty buffer is left as is.
				if (isFirst) {
					if (!StringUtils.isEmpty(unlockPass.toString())) {
						int length = unlockPass.length();
						// A single character is replaced with a fresh builder, and longer input
						// loses its last character, e.g. "123" becomes "12".
						if (1 == length) {
							unlockPass = new StringBuilder();
						} else {
							unlockPass = unlockPass.delete(length - 1, length);
						}
					}
				} else {
					if (!StringUtils.isEmpty(unlockPassConfirm.toString())) {
						int length = unlockPassConfirm.length();
						if (1 == length) {
							unlockPassConfirm = new StringBuilder();
						} else {
							unlockPassConfirm = unlockPassConfirm.delete(length - 1, length);
						}
					}
				}
				break;
			}
			passShow();
		}
	};

	/**
	 * first is the caller's isFirst, so a digit always lands in the buffer of the active phase.
	 */
	private void collectPass(boolean first, String digit) {
		if (first) {
			unlockPass.append(digit);
		} else {
			unlockPassConfirm.append(digit);
		}
	}

	/**
	 * Clears all marks first, then selects one per digit, so deletions show without extra
	 * bookkeeping.
	 */
	private void passShow() {
		if (isFirst) {
			this.initShowView();
			if (!StringUtils.isEmpty(unlockPass.toString())) {
				int length = unlockPass.length();
				int childCount = markView.getChildCount();
				if (length <= 4) {
					for (int i = 0; i < length; i++) {
						markView.getChildAt(i).setSelected(true);
					}
				}
				// With four marks, typing "1234" completes the first entry. The tip changes,
				// isFirst flips, and the marks clear after 200 ms, so the fourth mark shows
				// briefly.
				if (length == childCount) {
					tips.setText(R.string.registration_pass_confirm_tips);
					// isFirst is always true inside this branch, so this sets it to false.
					isFirst = isFirst ? false : true;
					handler.sendEmptyMessageDelayed(200, 200);
				}
			}
		} else {
			this.initShowView();
			if (!StringUtils.isEmpty(unlockPassConfirm.toString())) {
				int length = unlockPassConfirm.length();
				int childCount = markView.getChildCount();
				if (length <= 4) {
					for (int i = 0; i < length; i++) {
						markView.getChildAt(i).setSelected(true);
					}
				}
				String pass = unlockPass.toString();
				if (length == childCount) {
					if (pass.equals(unlockPassConfirm.toString())) {
						// Saves the passcode string and turns the switch on, and the result code
						// makes LockPassword show a toast and redraw.
						ActivityGlobal.setSpString("locking_password", unlockPass.toString());
						ActivityGlobal.setSpBoolean("locking_password_switch", true);
						setResult(Constants.SET_LOCK_PASSWORD_RESULT);
						finish();
					} else {
						showToast("设置密码不一致,重新设置!");
						tips.setText("请输入密码!");
						// On a mismatch both entries are discarded and input restarts from the
						// first entry, with the marks cleared after the delay.
						isFirst = true;
						unlockPass = new StringBuilder();
						unlockPassConfirm = new StringBuilder();
						handler.sendEmptyMessageDelayed(200, 200);
					}
				}
			}
		}
	}

	// 对点击的密码初始化
	private void initShowView() {
		// Deselects every mark; it is called before each redraw and by the delayed handler
		// message.
		int childCount = markView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			markView.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * Created with no Looper, so it posts to the looper of the thread constructing the activity;
	 * message 200 clears the marks and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				LockPasswordSet.this.initShowView();
				break;
			}
		}
	};
}
