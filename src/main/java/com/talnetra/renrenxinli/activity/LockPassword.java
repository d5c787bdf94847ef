/*
 * Shows the lock-password settings screen, which turns the lock on or off and opens the
 * change-password screen. Each action starts another screen with the same request code,
 * LOCK_PASSWORD_REQUEST. onActivityResult reacts to the result code that screen returns. It shows
 * a toast, and for an unlock result it also clears the stored password and switch itself. It then
 * calls initData to redraw the buttons from UserUtils.lockingPasswordSwitch().
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.android.ActivityGlobal;

/**
 * 密码锁,设置,更新
 * 
 */
public class LockPassword extends Base {

	private TextView open;
	private TextView update;
	/**
	 * Cached by initData for the labels; the click handler asks UserUtils again instead of reading
	 * this field.
	 */
	private boolean isOpen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_password_layout);
		initBack(this.buttonListener);
		initTitle(R.string.lock_password);
		this.open = (TextView) this.findViewById(R.id.lock_password_open);
		this.update = (TextView) this.findViewById(R.id.lock_password_update);
		this.open.setOnClickListener(this.buttonListener);
		this.update.setOnClickListener(this.buttonListener);
		this.initData();
	}

	/**
	 * When the lock is on, the first button reads as "close" and the change button is pink and
	 * enabled. When it is off, the change button is gray and disabled, so changing is only
	 * possible while a lock exists.
	 */
	private void initData() {
		this.isOpen = UserUtils.lockingPasswordSwitch();
		this.open.setText(this.isOpen ? R.string.close_pass : R.string.open_pass);
		this.update.setTextColor(this.getResources().getColor(this.isOpen ? R.color.as_pink_1 : R.color.as_gray2));
		this.update.setEnabled(this.isOpen);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Every screen this activity starts uses this one request code, so only resultCode tells
		// the outcomes apart; a cancel or any other code falls through and leaves the screen
		// unchanged.
		case Constants.LOCK_PASSWORD_REQUEST:
			switch (resultCode) {
			case Constants.SET_LOCK_PASSWORD_RESULT:
			case Constants.PASSWORD_UPLOAD_RESULT:
				this.showToast("密码设置成功!");
				this.initData();
				break;
			case Constants.UNLOCK_PASS_RESULT:
				// On an unlock result this screen empties "locking_password" and sets
				// "locking_password_switch" to false before redrawing, so initData then shows the
				// lock as off.
				ActivityGlobal.setSpString("locking_password", "");
				ActivityGlobal.setSpBoolean("locking_password_switch", false);
				this.showToast("您已解除了密码锁!");
				this.initData();
				break;
			}
			break;
		}
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_back_view:
				LockPassword.this.finish();
				break;
			case R.id.lock_password_open:
				// The switch is read fresh here. When it is on, the current password is asked for
				// in UnlockPass, with the caller name passed under the "activity" extra; when it
				// is off, LockPasswordSet creates a new one.
				if (UserUtils.lockingPasswordSwitch()) {
					Intent intent = new Intent(LockPassword.this, UnlockPass.class);
					intent.putExtra("activity", "LockPassword");
					LockPassword.this.startActivityForResult(intent, Constants.LOCK_PASSWORD_REQUEST);
				} else {
					LockPassword.this.startActivityForResult(new Intent(LockPassword.this, LockPasswordSet.class), Constants.LOCK_PASSWORD_REQUEST);
				}
				break;
			case R.id.lock_password_update:
				LockPassword.this.startActivityForResult(new Intent(LockPassword.this, LockPasswordUpload.class), Constants.LOCK_PASSWORD_REQUEST);
				break;
			}
		}
	};
}
