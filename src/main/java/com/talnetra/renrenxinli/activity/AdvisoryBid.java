/*
 * Shows a bid list whose adapter submit action opens ClinicAdvisory, under a title bar with a back
 * button and a top-right plus icon. onCreate wires one shared click listener into both title-bar
 * buttons and gives the adapter its own submit listener. Tapping the icon opens a drop-down popup.
 * Its callback opens AdvisoryRecord or AdvisorySetting for the matching item title, and then
 * toasts that title.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.AdvisoryHomeBidAdapter;
import com.talnetra.renrenxinli.domain.TopPopupItem;
import com.talnetra.renrenxinli.popupBar.TopPopup;

import me.joesupper.core.Callback;

public class AdvisoryBid extends Base {
	private ListView listView;
	private AdvisoryHomeBidAdapter bidAdapter;

	/**
	 * Given to the adapter rather than a view, so every submit button the adapter draws opens
	 * ClinicAdvisory.
	 */
	private View.OnClickListener bidSubmitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(AdvisoryBid.this, ClinicAdvisory.class));
		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_right_view:
				TopPopup topPopup = new TopPopup(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, AdvisoryBid.this, R.layout.top_popup_bg_view,
						R.string.item_cat, Config.initAdvisoryHomePopupData(), new Callback<TopPopupItem>() {
							@Override
							public void call(TopPopupItem... t) {
								TopPopupItem popupItem = t[0];
								switch (popupItem.getR_title()) {
								case R.string.advisory_record:
									startActivity(new Intent(AdvisoryBid.this, AdvisoryRecord.class));
									break;
								case R.string.advisory_setting:
									startActivity(new Intent(AdvisoryBid.this, AdvisorySetting.class));
									break;
								default:
									break;
								}
								// Runs after the switch for every item, including titles that open
								// no screen, so each pick shows its title as a toast.
								showToast(popupItem.getR_title());
							}
						});
				topPopup.show();
				// Anchors the popup under the tapped icon, with a y offset of -10.
				topPopup.showAsDropDown(v, 0, -10);
				break;
			case R.id.top_back_view:
				AdvisoryBid.this.finish();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advisory_bid_layout);
		initBack(buttonListener);
		initTitle(R.string.advisory_bid);
		setTopRightIcon(R.drawable.top_plus, buttonListener);
		listView = (ListView) findViewById(R.id.advisory_bid_list);
		bidAdapter = new AdvisoryHomeBidAdapter(this);
		listView.setAdapter(bidAdapter);

		bidAdapter.setSubmitListener(bidSubmitListener);

	}

}
