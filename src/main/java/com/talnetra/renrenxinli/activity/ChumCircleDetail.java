/*
 * Shows the details of one circle, fetched in the background with the logged-in user's id and the
 * circle's id. A progress dialog covers the request. On success deployData fills in the icon,
 * name, introduction, category and owner. The owner row becomes clickable only then, because the
 * click handler reads the loaded detail from the row's tag. The server message is shown as a toast
 * whether or not the request succeeded.
 */
package com.talnetra.renrenxinli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.domain.MiQuanItemDetail;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.util.InternetUtil;

public class ChumCircleDetail extends Base {
	private MiQuanItem item;
	private ImageView chumCircleIcon;
	private TextView chumCircleName;
	private TextView chumCircleInfo;
	private TextView chumCircleCat;
	private LinearLayout userView;
	private ImageView userAvatar;
	private TextView userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chum_circle_detail_layout);
		// Provides the id for the request and the master flag and uid used on click.
		item = (MiQuanItem) getIntent().getSerializableExtra("item");
		initBack(this.buttonListener);
		initTitle(R.string.chum_circle_detail);
		this.chumCircleIcon = (ImageView) findViewById(R.id.chum_circle_detail_avatar);
		this.chumCircleName = (TextView) findViewById(R.id.chum_circle_detail_name);
		this.chumCircleInfo = (TextView) findViewById(R.id.chum_circle_detail_info);
		this.chumCircleCat = (TextView) findViewById(R.id.chum_circle_detail_cat);
		this.userView = (LinearLayout) findViewById(R.id.chum_circle_detail_user_view);
		this.userAvatar = (ImageView) findViewById(R.id.chum_circle_detail_user_avatar);
		this.userName = (TextView) findViewById(R.id.chum_circle_detail_user_name);
		// Starts the request after every view is bound, because deployData writes to them.
		loadMiquanData();
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.chum_circle_detail_user_view:
				// The tag is the detail that deployData stored, and this case is reachable only
				// after a successful load.
				MiQuanItemDetail quanItem = (MiQuanItemDetail) v.getTag();

				// For a master the profile target is the item's uid; otherwise it is the owner id
				// and name from the loaded detail.
				if (UserUtils.isMaster(item.getUser_is_master())) { // master
					UserUtils.toUserInfo(ChumCircleDetail.this, item.getUid());
				} else {
					UserUtils.toProfile(ChumCircleDetail.this,
							quanItem.getOwner_id(), quanItem.getOwner_name());
				}
				break;
			}
		}
	};

	private void deployData(MiQuanItemDetail data) {
		CommonTool.roundPicture(getImageLoader(), chumCircleIcon,
				data.getPic(), null);
		this.chumCircleName.setText(data.getName());
		this.chumCircleInfo.setText(data.getIntr());
		this.chumCircleCat.setText(data.getCat_name());

		// The owner avatar is loaded from the owner id, with no picture URL.
		CommonTool.roundPicture(getImageLoader(), userAvatar, null,
				data.getOwner_id());
		this.userName.setText(data.getOwner_name());
		this.userView.setTag(data);
		// The click listener is attached here, not in onCreate, so the row does nothing before the
		// data arrives.
		this.userView.setOnClickListener(buttonListener);
	}

	/**
	 * 加载圈子数据
	 */
	private void loadMiquanData() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<MiQuanItemDetail>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected Result<MiQuanItemDetail> doInBackground(Object... params) {
				return NetAccess
						.getMiQuanItemDetail(UserUtils.loginUserId(),
								String.valueOf(item.getId()));
			}

			@Override
			protected void onPostExecute(Result<MiQuanItemDetail> result) {
				hideProgressDialog();
				// On failure the views keep their layout defaults and only the toast below is
				// shown.
				if (result.isDataSuccess()) {
					deployData(result.getData());
				}
				showToast(result.getMsg());

			}
		});
	}

}
