/*
 * Shows a consultation screen with a phone option, a chat option and a top-right rating entry. The
 * chat and rating screens receive every extra from the intent that opened this screen, while phone
 * booking starts with none.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;

/**
 * 
 * clinic   ---> advisory
 * 
 * 话疗诊所-心理测评  -    咨询
 *
 */
public class ClinicAdvisory extends Base{

	private LinearLayout telButton;
	private LinearLayout chatButton;

	private TextView telPrice;
	private TextView chatPrice;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clinic_advisory);
		
		initBack(buttonListener);
		initTitle(R.string.consultant);
		
		// The top-right click arrives in buttonListener as R.id.top_right_view.
		setTopRightIcon(R.drawable.edit_topic, R.string.assess, buttonListener);
		
		telButton = (LinearLayout) findViewById(R.id.clinic_advisory_tel);
		chatButton = (LinearLayout) findViewById(R.id.clinic_advisory_chat);
		telPrice = (TextView) findViewById(R.id.clinic_advisory_tel_price);
		chatPrice = (TextView) findViewById(R.id.clinic_advisory_chat_price);
		
		telButton.setOnClickListener(buttonListener);
		chatButton.setOnClickListener(buttonListener);
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				
				// putExtras(getIntent()) copies all extras of this screen's launch intent into the
				// rating intent.
				startActivity(new Intent(ClinicAdvisory.this, OverallRating.class).putExtras(getIntent()));
				
				break;
			case R.id.clinic_advisory_tel:
				// TelBooking is started without this screen's extras.
				startActivity(new Intent(ClinicAdvisory.this, TelBooking.class));
				
				break;
			case R.id.clinic_advisory_chat:
				
				startActivity(new Intent(ClinicAdvisory.this, AdvisoryChatPayment.class).putExtras(getIntent()));
				
				break;
			default:
				break;
			}
		}

	};
	
	
}
