/*
 * Static about screen: shows its layout and title, and the back control only finishes the
 * activity.
 */
package com.talnetra.renrenxinli.activity;

import android.os.Bundle;
import android.view.View;

import com.talnetra.renrenxinli.R;

/**
 * 关于
 */
public class About extends Base {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		initTitle(R.string.about);
		initBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
