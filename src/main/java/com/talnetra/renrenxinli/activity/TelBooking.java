/*
 * Telephone booking form. onCreate inflates the layout, sets the back button and the title, looks
 * up the content, phone, time, tips and submit views, and routes clicks on time and submit to
 * buttonListener. Both of those clicks only show a toast with a fixed message.
 */
package com.talnetra.renrenxinli.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;

public class TelBooking extends Base {
	
	private EditText content,tel;
	
	private TextView time,tips,submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tel_booking);
		initBack(buttonListener);
		initTitle(R.string.tel_booking);
		
		content = (EditText) findViewById(R.id.tel_booking_content);
		tel = (EditText) findViewById(R.id.tel_booking_tel);
		time = (TextView) findViewById(R.id.tel_booking_time);
		tips = (TextView) findViewById(R.id.tel_booking_tips);
		submit = (TextView) findViewById(R.id.tel_booking_submit);
		
		time.setOnClickListener(buttonListener);
		submit.setOnClickListener(buttonListener);
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// View ids with no case below fall through and do nothing.
			switch(v.getId()) {
			case R.id.tel_booking_time:
				showToast("选择咨询时间");
				break;
			case R.id.tel_booking_submit:
				showToast("短信支付");
				break;
			}
		}
	};
}
