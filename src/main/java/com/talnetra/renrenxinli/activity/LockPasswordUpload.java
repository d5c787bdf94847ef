/*
 * Changes the lock passcode in three phases, tracked by the Statistics enum: verify the old
 * passcode, type a new one, then confirm it. Each keypad tap appends to the current phase's buffer
 * through collectPass, and delete trims it through initPassItem. passShow then redraws the marks
 * and advances the phase once the buffer holds as many digits as there are marks. The old entry is
 * compared with UserUtils.lockingPassword(). A matching confirmation is stored under the same keys
 * LockPasswordSet uses and reported with PASSWORD_UPLOAD_RESULT. A wrong old passcode or a
 * mismatched confirmation clears only that phase's buffer and stays in the phase.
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
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.StringUtils;

/**
 * 密码锁更改密码
 * 
 */
public class LockPasswordUpload extends Base {

	private TextView tips;
	private LinearLayout markView;
	/**
	 * Set to OLD_PASS only in onCreate and moved forward only by passShow; onResume resets the
	 * buffers but not this phase.
	 */
	private Statistics statistics;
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
	private StringBuilder oldPass;
	private StringBuilder newPass;
	private StringBuilder passConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.locking_password_layout);
		this.initBack(this.buttonListener);
		this.initTitle(R.string.upload_pass);
		this.setTopRight(R.string.cancel, this.buttonListener);
		this.statistics = Statistics.OLD_PASS;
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
		// The tip is set only here and in passShow, so onResume does not restore it.
		this.tips.setText(R.string.reset_pass_old_tips);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume empties all three buffers while the phase stays where it was, so input
		// resumes in the same phase from an empty entry.
		this.oldPass = new StringBuilder();
		this.newPass = new StringBuilder();
		this.passConfirm = new StringBuilder();
	}

	/**
	 * Back and cancel finish without a result. Digit and delete clicks update the buffer for the
	 * current phase, then passShow decides whether that phase is complete.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_back_view:
			case R.id.top_right_view:
				LockPasswordUpload.this.finish();
				break;
			case R.id.lock_pass_button_1:
				collectPass(statistics, "1");
				break;
			case R.id.lock_pass_button_2:
				collectPass(statistics, "2");
				break;
			case R.id.lock_pass_button_3:
				collectPass(statistics, "3");
				break;
			case R.id.lock_pass_button_4:
				collectPass(statistics, "4");
				break;
			case R.id.lock_pass_button_5:
				collectPass(statistics, "5");
				break;
			case R.id.lock_pass_button_6:
				collectPass(statistics, "6");
				break;
			case R.id.lock_pass_button_7:
				collectPass(statistics, "7");
				break;
			case R.id.lock_pass_button_8:
				collectPass(statistics, "8");
				break;
			case R.id.lock_pass_button_9:
				collectPass(statistics, "9");
				break;
			case R.id.lock_pass_button_0:
				collectPass(statistics, "0");
				break;
			case R.id.lock_pass_button_delete:
				// Delete works only within the current phase; digits already accepted in earlier
				// phases cannot be removed.
				initPassItem();
				break;
			}
			passShow();
		}
	};

	/**
	 * Removes the last digit of the current phase's buffer, e.g. "12" becomes "1", and a single
	 * digit becomes a fresh empty builder; an empty buffer is left unchanged.
	 */
	private void initPassItem() {
		switch (statistics) {
		case OLD_PASS:
			if (!StringUtils.isEmpty(oldPass.toString())) {
				int length = oldPass.length();
				if (1 == length) {
					oldPass = new StringBuilder();
				} else {
					oldPass = oldPass.delete(length - 1, length);
				}
			}
			break;
		case NEW_PASS:
			if (!StringUtils.isEmpty(newPass.toString())) {
				int length = newPass.length();
				if (1 == length) {
					newPass = new StringBuilder();
				} else {
					newPass = newPass.delete(length - 1, length);
				}
			}
			break;
		case PASS_CONFIRM:
			if (!StringUtils.isEmpty(passConfirm.toString())) {
				int length = passConfirm.length();
				if (1 == length) {
					passConfirm = new StringBuilder();
				} else {
					passConfirm = passConfirm.delete(length - 1, length);
				}
			}
			break;
		}
	}

	/**
	 * The parameter shadows the field; every caller passes the field, so digits follow the current
	 * phase.
	 */
	private void collectPass(Statistics statistics, String digit) {
		switch (statistics) {
		case OLD_PASS:
			oldPass.append(digit);
			break;
		case NEW_PASS:
			newPass.append(digit);
			break;
		case PASS_CONFIRM:
			passConfirm.append(digit);
			break;
		}
	}

	/**
	 * Marks are cleared first and then re-selected for the current buffer, so both digits and
	 * deletions are redrawn the same way.
	 */
	private void passShow() {
		this.initShowView();
		switch (statistics) {
		case OLD_PASS:
			if (!StringUtils.isEmpty(oldPass.toString())) {
				int length = oldPass.length();
				int childCount = markView.getChildCount();
				if (length <= 4) {
					for (int i = 0; i < length; i++) {
						markView.getChildAt(i).setSelected(true);
					}
				}
				if (length == childCount) {
					// Compared only once the old entry has as many digits as there are marks, e.g.
					// four taps for four marks.
					if (UserUtils.lockingPassword().equals(oldPass.toString())) {
						tips.setText(R.string.reset_pass_new_tips);
						handler.sendEmptyMessageDelayed(200, 200);
						// The phase moves after the delayed clear is queued; the next tap fills
						// newPass.
						statistics = Statistics.NEW_PASS;
					} else {
						// A wrong old passcode empties the entry and keeps the OLD_PASS phase;
						// nothing here limits the number of attempts.
						oldPass = new StringBuilder();
						handler.sendEmptyMessageDelayed(200, 200);
						showToast("旧密码输入错误");
					}
				}
			}
			break;
		case NEW_PASS:
			// Unlike OLD_PASS there is no emptiness check; an empty buffer gives length 0, so the
			// loop selects nothing.
			int length = newPass.length();
			int childCount = markView.getChildCount();
			if (length <= 4) {
				for (int i = 0; i < length; i++) {
					markView.getChildAt(i).setSelected(true);
				}
			}
			// The new passcode is not compared with the old one, so reusing it is accepted.
			if (length == childCount) {
				tips.setText(R.string.reset_pass_new_confirm_tips);
				handler.sendEmptyMessageDelayed(200, 200);
				statistics = Statistics.PASS_CONFIRM;
			}
			break;
		case PASS_CONFIRM:
			int length1 = passConfirm.length();
			int childCount1 = markView.getChildCount();
			if (length1 <= 4) {
				for (int i = 0; i < length1; i++) {
					markView.getChildAt(i).setSelected(true);
				}
			}
			// On a mismatch only passConfirm is cleared, and newPass is kept, so only the
			// confirmation is retyped, unlike LockPasswordSet, which restarts from the first
			// entry.
			String new_pass = newPass.toString();
			if (length1 == childCount1) {
				if (new_pass.equals(passConfirm.toString())) {
					// Uses the same keys as LockPasswordSet and keeps the switch on, so
					// LockPassword sees an active lock with the new passcode.
					ActivityGlobal.setSpString("locking_password", new_pass);
					ActivityGlobal.setSpBoolean("locking_password_switch", true);
					this.setResult(Constants.PASSWORD_UPLOAD_RESULT);
					this.finish();
				} else {
					passConfirm = new StringBuilder();
					handler.sendEmptyMessageDelayed(200, 200);
					showToast("设置密码不一致!");
				}
			}
			break;
		}
	}

	private void initShowView() {
		int childCount = markView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			markView.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * Declared in the order the phases run: old, then new, then confirmation.
	 */
	private enum Statistics {
		OLD_PASS, NEW_PASS, PASS_CONFIRM;
	}

	/**
	 * Posts to the looper of the thread constructing the activity; message 200 clears the marks
	 * 200 ms after a completed or rejected entry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				LockPasswordUpload.this.initShowView();
				break;
			}
		}
	};
}
