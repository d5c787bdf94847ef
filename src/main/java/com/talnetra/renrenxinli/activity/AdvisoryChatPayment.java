/*
 * Lets the user pick a chat plan for a master and pay for it through Alipay. The master id, name
 * and occupation come from the launching Intent, as does an optional MasterPrice. The prices shown
 * from that extra are replaced once loadPrice fetches fresh ones. The chosen plan lives in the
 * type field: selectListener sets it and doGetOrder reads it. doGetOrder asks the server for an
 * order, builds a Product from it and passes it to AliPayUtil.pay. The payment outcome comes back
 * as a Message to mHandler, which toasts the status and closes the screen on success.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.Product;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.Enum.ChatType;
import com.talnetra.renrenxinli.domain.MasterPrice;
import com.talnetra.renrenxinli.domain.OrderDetail;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.AliPayUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.ViewUtil;

public class AdvisoryChatPayment extends Base {
	private String masterId;
	private String masterName;
	private String masterOccupation;
	private MasterPrice masterPrice;
	private TextView onceMoney;
	private TextView weekMoney;
	private TextView monthMoney;
	private TextView name;
	private TextView jobTitle;

	private TextView submit;
	private LinearLayout alone;
	private LinearLayout week;
	private LinearLayout month;
	private LinearLayout payment_zfb;

	/**
	 * Defaults to month, matching the month row that onCreate highlights. The two must stay in
	 * step, or the order would be for a plan the user did not see selected.
	 */
	private ChatType type = ChatType.month;

	/**
	 * What codes passed to AliPayUtil.pay and matched against msg.what in mHandler.
	 */
	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advisory_chat_payment);
		initTitle("购买服务");
		initBack(buttonListener);

		masterId = getIntent().getStringExtra("masterId");
		masterName = getIntent().getStringExtra("masterName");
		masterOccupation = getIntent().getStringExtra("masterOccupation");
		// May be null when the caller passes no price. fillMoney then leaves the price views as
		// they are until loadPrice returns.
		masterPrice = (MasterPrice) getIntent().getSerializableExtra("masterPrice");

		onceMoney = (TextView) findViewById(R.id.once);
		weekMoney = (TextView) findViewById(R.id.week);
		monthMoney = (TextView) findViewById(R.id.month);

		fillMoney();

		name = (TextView) findViewById(R.id.advisory_payment_name);
		jobTitle = (TextView) findViewById(R.id.advisory_payment_job_title);

		name.setText(masterName);
		jobTitle.setText(masterOccupation);
		alone = (LinearLayout) findViewById(R.id.advisory_payment_alone);
		week = (LinearLayout) findViewById(R.id.advisory_payment_week);
		month = (LinearLayout) findViewById(R.id.advisory_payment_month);
		payment_zfb = (LinearLayout) findViewById(R.id.advisory_payment_zfb);

		submit = (TextView) findViewById(R.id.advisory_payment_submit);

		alone.setOnClickListener(selectListener);
		week.setOnClickListener(selectListener);
		month.setOnClickListener(selectListener);
		payment_zfb.setOnClickListener(buttonListener);

		submit.setOnClickListener(buttonListener);
		// Initial highlight: the Alipay and month rows are on (third argument true) and the other
		// two plan rows are off.
		ViewUtil.viewHighlighted(payment_zfb, false, true);
		ViewUtil.viewHighlighted(alone, false, false);
		ViewUtil.viewHighlighted(week, false, false);
		ViewUtil.viewHighlighted(month, false, true);

		loadPrice();

	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.advisory_payment_submit:
				doGetOrder();
				break;
			default:
				break;
			}

		}
	};

	private View.OnClickListener selectListener = new View.OnClickListener() {// 点击选择时间

			@Override
			public void onClick(View v) {
				// Clears all three rows first so that only the tapped row ends up highlighted. An
				// id outside the three would leave none highlighted and type unchanged.
				ViewUtil.viewHighlighted(alone, false, false);
				ViewUtil.viewHighlighted(week, false, false);
				ViewUtil.viewHighlighted(month, false, false);
				switch (v.getId()) {
				case R.id.advisory_payment_alone:
					ViewUtil.viewHighlighted(alone, false, true);
					type = ChatType.every;
					break;
				case R.id.advisory_payment_week:
					ViewUtil.viewHighlighted(week, false, true);
					type = ChatType.week;
					break;
				case R.id.advisory_payment_month:
					ViewUtil.viewHighlighted(month, false, true);
					type = ChatType.month;
					break;
				default:
					break;
				}

			}
		};

	/**
	 * Appends a yuan suffix to each price. A null masterPrice leaves the views untouched.
	 */
	private void fillMoney() {
		if (masterPrice != null) {
			onceMoney.setText(masterPrice.getEvery() + "元");
			weekMoney.setText(masterPrice.getWeek() + "元");
			monthMoney.setText(masterPrice.getMonth() + "元");

		}
	}

	private void loadPrice() {
		// Fetches prices for masterId in the background. On success they replace the
		// Intent-supplied ones. Otherwise the server message is toasted and the earlier prices
		// stay.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<MasterPrice>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result<MasterPrice> doInBackground(Object... args) {
				return NetAccess.clinicMasterPriceGet(masterId);
			}

			@Override
			protected void onPostExecute(Result<MasterPrice> result) {
				hideProgressDialog();
				if (result.isDataSuccess()) {
					masterPrice = result.getData();
					fillMoney();
				} else {
					showToast(result.getMsg());
				}
			}
		});

	}

	private void doGetOrder() {// 创建订单

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<OrderDetail>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.order_requesting, false, null);
			}

			@Override
			protected Result<OrderDetail> doInBackground(Object... arg0) {
				// Sends the logged-in user, this master and the plan's numeric value as a string.
				// The server decides the order amount.
				return NetAccess.clinicOrderGenerate(UserUtils.loginUserId(), masterId, String.valueOf(type.getValue()));
			}

			@Override
			protected void onPostExecute(Result<OrderDetail> result) {
				hideProgressDialog();
				if (result.isDataSuccess()) {
					OrderDetail order = result.getData();
					Product product = new Product();
					// Subject and body share one text: the order amount from the server plus the
					// plan description. The charged price is therefore the server's, not the one
					// shown on screen.
					product.setSubject("充值 " + order.getMoney() + " 人民币购买咨询" + type.getDesc());
					product.setBody("充值 " + order.getMoney() + " 人民币购买咨询" + type.getDesc());
					product.setPrice(order.getMoney());
					product.setNotify_url(order.getNotify_url());
					product.setTradeNo(order.getOrder_id());
					// The return URL reuses the notify URL from the order.
					product.setReturn_url(order.getNotify_url());
					// 调用ali支付控件
					AliPayUtil.pay(getActivity(), product, mHandler, RQF_PAY, "YOUR_ALIPAY_PARTNER_ID");
				} else {
					showToast(result.getMsg());
				}
			}
		});
	}

	/**
	 * Receives the pay result on the main thread. msg.obj is cast to the raw result string, which
	 * com.alipay.android.Result parses to get resultStatus.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null result is only logged; the user sees no toast, and the screen stays open.
			if (msg.obj == null) {
				System.out.println("alipay-------null");
				Log.d("debug", "ali pay failure");
			} else {
				String strRet = (String) msg.obj;
				com.alipay.android.Result result = new com.alipay.android.Result(strRet);
				switch (msg.what) {
				case RQF_PAY: {
					String resultStatus = result.resultStatus;
					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
						// Only confirmed success closes the screen. Pending and failed payments
						// leave the user on the plan selection.
						finish();
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败
							Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
						}
					}

					break;
				}
				case RQF_LOGIN: {
					System.out.println("alipay-------RQF_LOGIN");
					Log.d("debug", "login");
					break;
				}
				default:
					break;
				}
			}
		};
	};
}
