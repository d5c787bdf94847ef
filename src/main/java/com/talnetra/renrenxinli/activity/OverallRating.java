/*
 * Lets the user rate the master named by masterId with a rating bar and a written comment, then
 * submit both. Submitting rejects empty text and otherwise sends the user id, masterId, bar
 * progress and text to NetAccess.clinicMasterComment off the main thread. The server's message is
 * shown, and the screen closes only on success.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/**
 * 总体评价页面
 */
public class OverallRating extends Base {

	private RatingBar bar;
	private TextView content;
	private TextView submit;

	private String masterId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overall_rating);

		masterId = getIntent().getStringExtra("masterId");

		initBack(buttonListener);
		initTitle(R.string.overall_rating);

		bar = (RatingBar) findViewById(R.id.overall_rating_bar);
		content = (TextView) findViewById(R.id.overall_rating_content);
		submit = (TextView) findViewById(R.id.overall_rating_submit);

		bar.setOnRatingBarChangeListener(barChangeListener);
		submit.setOnClickListener(buttonListener);

	}

	/**
	 * Does nothing; the rating is read from the bar only at submit time.
	 */
	private RatingBar.OnRatingBarChangeListener barChangeListener = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.overall_rating_submit:
				doSubmitRating();
				break;
			case R.id.top_back_view:
				finish();
				break;
			}
		}
	};

	private void doSubmitRating() {
		final String text = content.getText().toString();
		// Only the comment is required, so a zero rating is still sent.
		if(StringUtils.isEmpty(text)){
			showToast("\u8bf7\u8f93\u5165\u8bc4\u4ef7\u5185\u5bb9\uff01");
			return;
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.submiting, false, null);

			}

			@Override
			protected Result doInBackground(Object... params) {
				String uid = UserUtils.loginUserId();
				// The rank sent is the bar's progress value as a string, read when the background
				// task runs.
				String rank = String.valueOf(bar.getProgress());

				return NetAccess.clinicMasterComment(uid, masterId, rank, text);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if (result.isSuccess()) {
					finish();
				}
			}
		});
	}

}
