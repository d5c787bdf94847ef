/*
 * Shows and edits the logged-in user's profile. onResume fills each row from preference strings,
 * and a tap on a row opens an editor, a picker or a dialog. Marital status and city picks are kept
 * in maritalValue, stateId and cityId, sent together by saveMyProfile, and mirrored into
 * preferences. A new avatar comes from the camera or the album, goes through
 * CommonUtil.startPhotoZoom, and returns as a request-3 bitmap that is written to a PNG and
 * uploaded by refreshAvatar. Bank info is fetched only for "user_master" accounts, and logout
 * clears the "master_" keys but keeps the account name.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AreaCity;
import com.talnetra.renrenxinli.domain.BankInfo;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Enum.OptionType;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.CommonUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.GlobalActivityUtil;
import me.joesupper.core.util.ImageUtil;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class MyProfile extends Base {

	private LinearLayout avatarView;
	private ImageView myAvatar;
	private LinearLayout nameView;
		private TextView myName;
	private LinearLayout sexView;
		private TextView mySex;
	private LinearLayout marriageView;
		private TextView marriageStatus;
	private LinearLayout cityView;
		private TextView myCity;
	private LinearLayout signatureView;
		private TextView mySignature;
	private LinearLayout bankAccountView;
		private TextView bankAccountMark;
	private TextView changePass;
	private TextView logout;
	/**
	 * stateId, cityId and maritalValue start null and are set only by picks made on this screen.
	 * saveMyProfile sends all three, so any of them not yet chosen goes as null.
	 */
	private String cityId;
	private String stateId;
	private String maritalValue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);
		initBack(buttonListener);
		initTitle(R.string.my_profile);
		
		avatarView = (LinearLayout) findViewById(R.id.my_profile_avatar_view);
		myAvatar = (ImageView) findViewById(R.id.my_profile_avatar);
		nameView = (LinearLayout) findViewById(R.id.my_profile_name_view);
		myName = (TextView) findViewById(R.id.my_profile_name);
		sexView = (LinearLayout) findViewById(R.id.my_profile_sex_view);
		mySex = (TextView) findViewById(R.id.my_profile_sex);
		marriageView = (LinearLayout) findViewById(R.id.my_profile_marriage_view);
		marriageStatus = (TextView) findViewById(R.id.my_profile_marriage_status);
		cityView = (LinearLayout) findViewById(R.id.my_profile_city_view);
		myCity = (TextView) findViewById(R.id.my_profile_city);
		signatureView = (LinearLayout) findViewById(R.id.my_profile_signature_view);
		mySignature = (TextView) findViewById(R.id.my_profile_signature);
		bankAccountView = (LinearLayout) findViewById(R.id.my_profile_bank_account_view);
		bankAccountMark = (TextView) findViewById(R.id.my_profile_bank_account_mark);
		changePass = (TextView) findViewById(R.id.my_profile_change_pass);
		logout = (TextView) findViewById(R.id.my_profile_logout);

		avatarView.setOnClickListener(buttonListener);
		nameView.setOnClickListener(buttonListener);
		sexView.setOnClickListener(buttonListener);
		marriageView.setOnClickListener(buttonListener);
		cityView.setOnClickListener(buttonListener);
		signatureView.setOnClickListener(buttonListener);
		bankAccountView.setOnClickListener(buttonListener);
		changePass.setOnClickListener(buttonListener);
		logout.setOnClickListener(buttonListener);
		
		// Only accounts whose "user_master" preference is true see the bank row, and only they
		// start the bank request.
		if(userMaster()) {
			bankAccountView.setVisibility(View.VISIBLE);
			initBankData();
		}else {
			bankAccountView.setVisibility(View.GONE);
		}
	}
	
	private void initBankData() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result<BankInfo>>() {
			
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, true, null);
			}
			
			@Override
			protected com.talnetra.renrenxinli.net.Result<BankInfo> doInBackground(Object... params) {
				return NetAccess.bankGetInfo(UserUtils.loginUserId());
			}
			
			@Override
			protected void onPostExecute(com.talnetra.renrenxinli.net.Result<BankInfo> result) {
				hideProgressDialog();
				// On failure nothing changes, so the mark keeps its layout text. A non-empty card
				// number counts as filled, and the bank, card number and holder name are cached
				// under the user_bank_ keys.
				if(result.isDataSuccess()) {
					BankInfo data = result.getData();
					if(StringUtils.isEmpty(data.getBank_card())) {
						bankAccountMark.setText("未填写");
					}else {
						bankAccountMark.setText("已填写");
					}
					ActivityGlobal.setSpString("user_bank_cat", data.getBank());
					ActivityGlobal.setSpString("user_bank_number", data.getBank_card());
					ActivityGlobal.setSpString("user_bank_name", data.getBank_username());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so values that other screens write to preferences,
		// such as the signature under "user_resume", show up here.
		CommonTool.roundPicture(getImageLoader(), myAvatar, null, UserUtils.loginUserId());
		myName.setText(ActivityGlobal.getSpString("user_name", ""));
		mySex.setText(UserUtils.sexLabel(ActivityGlobal.getSpString("user_sex", "")));
		// initUploadInfo is reached only when "login_other" is true, so here it always hides the
		// change-password row; otherwise the row keeps its layout visibility.
		if(ActivityGlobal.getSpBoolean("login_other", false)) {
			initUploadInfo();
		}
		marriageStatus.setText(UserUtils.maritalLabel(ActivityGlobal.getSpString("user_marital", "未知")));
		String state = Application.getSpString("user_state_name", "");
		String city = Application.getSpString("user_city_name", "");
		// State and city are joined with one space, so when both are empty the text is a single
		// space.
		myCity.setText((StringUtils.isEmpty(state) ? "" : state)+" "+(StringUtils.isEmpty(city) ? "" : city));
		mySignature.setText(ActivityGlobal.getSpString("user_resume", ""));
	}
	
	private void initUploadInfo() {
		boolean other = ActivityGlobal.getSpBoolean("login_other", false);
		changePass.setVisibility(other ? View.GONE : View.VISIBLE);
	}
	
	private boolean userMaster() {
		return ActivityGlobal.getSpBoolean("user_master", false);
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_profile_avatar_view:
				// Both choices come back through onActivityResult: request 1 for the camera and
				// request 2 for the album.
				DialogUtil.dialogMoreButtons(getActivity(), Config.initTakeData(), new Callback<DialogButtonItem>() {
					@Override
					public void call(DialogButtonItem... items) {
						DialogButtonItem item = items[0];
						switch (item.getRid()) {
						case R.string.take_photo:
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 指定调用相机拍照后照片的储存路径
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.png")));
							// onActivityResult rebuilds this same temp.png path for request 1, so
							// the two file names must stay in step.
							startActivityForResult(intent, 1);
							break;
						case R.string.take_album:
							Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
							albumIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(albumIntent, 2);
							break;

						default:
							break;
						}
					}
				});
				break;
			case R.id.my_profile_name_view:
				// The name editor opens only when "login_other" is true and
				// "username_change_status" is false; in every other case the tap does nothing.
				boolean otherNameStatus = ActivityGlobal.getSpBoolean("username_change_status", false);
				boolean other = ActivityGlobal.getSpBoolean("login_other", false);
				if(other && !otherNameStatus) {
					startActivity(new Intent(MyProfile.this, UploadUserName.class));
				}
				break;
			case R.id.my_profile_sex_view:
				// Same gate as the name row, with otherNameStatus reused to hold
				// "usersex_change_status".
				otherNameStatus = ActivityGlobal.getSpBoolean("usersex_change_status", false);
				other = ActivityGlobal.getSpBoolean("login_other", false);
				if(other && !otherNameStatus) {
					startActivity(new Intent(MyProfile.this, UploadUserSex.class));
				}
				break;
			case R.id.my_profile_marriage_view:
				// The options are fetched anew on each tap, and the picker appears only after they
				// arrive; a failed fetch shows a toast instead.
				InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result<List<Value>>>() {

					@Override
					protected void onPreExecute() {
						showProgressDialog(R.string.loading, false, null);
					}

					@Override
					protected com.talnetra.renrenxinli.net.Result<List<Value>> doInBackground(Object... params) {
						return NetAccess.options(OptionType.marital);
					}

					@Override
					protected void onPostExecute(final com.talnetra.renrenxinli.net.Result<List<Value>> result) {
						hideProgressDialog();
						if (result.isDataSuccess()) {
							final List<Value> values = result.getData();
							// Labels are built in the same order as values, so the picked index
							// maps straight back to its Value. For example, picking the second
							// label gives values.get(1).
							CharSequence[] statuss = new CharSequence[values.size()];
							for (int i = 0; i < values.size(); ++i) {
								Value value = values.get(i);
								statuss[i] = value.getName();
							}
							GlobalActivityUtil.select(getActivity(), R.string.marriage_status_select, statuss, new GlobalActivityUtil.SelectCallback() {

								@Override
								public void do_something(int which) {
									Value value = values.get(which);
									maritalValue = String.valueOf(value.getId());
									marriageStatus.setText(value.getName());
									// The background task of saveMyProfile reads maritalValue, so
									// the field must be set first. The label and the preference
									// are updated without waiting for the server reply.
									saveMyProfile();
									Application.setSpString("user_marital", maritalValue);
								}
								
								@Override
								public void onCancel() {
								}
							});
						}else {
							showToast("获取情感状况失败！");
						}
					}
				});
				break;
			case R.id.my_profile_city_view:
				// The chosen city comes back in onActivityResult together with
				// SELECT_CITY_SUCCESS.
				startActivityForResult(new Intent(MyProfile.this, SearchArea.class), Constants.SELECT_CITY);
				break;
			case R.id.my_profile_signature_view:
				startActivity(new Intent(MyProfile.this, MySignature.class));
				break;
			case R.id.my_profile_bank_account_view:
				// BankAccount answers with BANK_UPLOAD_SUCCESS, which switches the mark to filled.
				startActivityForResult(new Intent(MyProfile.this, BankAccount.class), Constants.MY_PROFILE_UPDATE);
				break;
			case R.id.my_profile_change_pass:
				startActivity(new Intent(MyProfile.this, ChangePassWord.class));
				break;
			case R.id.my_profile_logout:
				outAppAlert();
				break;
			case R.id.top_back_view:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void outAppAlert() {
		DialogUtil.tipsDialog(MyProfile.this, R.string.app_name, R.string.exit_account, R.string.cancel, R.string.sure, new Callback<Boolean>() {
			@Override
			public void call(Boolean... statuss) {
				boolean status = statuss[0];
				if(status) {
					EMChatManager.getInstance().logout();
					// The user name is read before clear removes the "master_" keys, then stored
					// as "account_name" so it outlives the logout.
					String accountName = ActivityGlobal.getSpString("user_name", "");
					ActivityGlobal.clear("master_");
					ActivityGlobal.setSpString("account_name", accountName);
					// MY_INFO_EXIT tells the calling screen that the account was logged out.
					setResult(Constants.MY_INFO_EXIT);
					finish();
				}
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Constants.SELECT_CITY == requestCode && Constants.SELECT_CITY_SUCCESS == resultCode) {
			// The result carries the state, its child cities and the index of the chosen one; for
			// example, childIndex 2 picks the third child. The state id is taken from that city's
			// pid, not from the area object.
			AreaCity area = (AreaCity) data.getSerializableExtra("city");
			AreaCity city = area.getChild().get(area.getChildIndex());
			stateId = city.getPid();
			cityId = String.valueOf(city.getId());
			myCity.setText(area.getName()+" "+city.getName());
			saveMyProfile();
			ActivityGlobal.setSpString("user_state_id", stateId);
			ActivityGlobal.setSpString("user_state_name", area.getName());
			ActivityGlobal.setSpString("user_city_id", cityId);
			ActivityGlobal.setSpString("user_city_name", city.getName());
		}else if(Constants.MY_PROFILE_UPDATE == requestCode && Constants.BANK_UPLOAD_SUCCESS == resultCode) {
			bankAccountMark.setText("已填写");
		}
		// City and bank results are handled above this early return. A cancelled camera, album or
		// zoom result stops here.
		if(resultCode == RESULT_CANCELED) {
			return;
		}
		// The camera case runs before the null check because, with EXTRA_OUTPUT set, the picture
		// is in temp.png and data may be null.
		if (requestCode == 1) {
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.png");
			CommonUtil.startPhotoZoom(getActivity(), Uri.fromFile(picture));
		}
		if (data == null) {
			return;
		}
		// An album pick supplies the image's content URI through data.getData().
		if (requestCode == 2) {
			CommonUtil.startPhotoZoom(getActivity(), data.getData());
		}
		// A request-3 result is read as carrying a bitmap under the "data" extra; a result without
		// extras is ignored.
		if (requestCode == 3) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				try {
					// A time-stamped name in app-private storage gives each new avatar its own
					// file, such as <filesDir>/<millis>.png.
					final String avatarPath = ActivityGlobal.getContext().getFilesDir().getAbsolutePath()+"/"+System.currentTimeMillis()+".png";
					File avatarFile = new File(avatarPath);
					if(!avatarFile.exists()) {
						avatarFile.createNewFile();
					}
					FileOutputStream fOut = new FileOutputStream(avatarFile);
					// PNG is lossless, so Bitmap.compress ignores the quality value 80. Any
					// failure while writing is only logged, and no upload starts.
					photo.compress(Bitmap.CompressFormat.PNG, 80, fOut);
					fOut.flush();
					fOut.close();
					refreshAvatar(avatarPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 刷新用户头像
	 */
	private void refreshAvatar(final String avatarPath) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result>() {
			
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.submiting, false, null);
			}
			@Override
			protected com.talnetra.renrenxinli.net.Result doInBackground(Object... params) {
				return NetAccess.avatar_upload("headimg", avatarPath);
			}
			
			@Override
			protected void onPostExecute(com.talnetra.renrenxinli.net.Result result) {
				hideProgressDialog();
				// On success the new image is shown from the local file. The memory-cache entries
				// for the user's avatar URI are dropped so a later load does not reuse the old
				// picture.
				if(result.isDataSuccess()) {
					myAvatar.setDrawingCacheEnabled(true);
					Bitmap bitmap = ImageUtil.toRoundBitmap(BitmapFactory.decodeFile(avatarPath));
					myAvatar.setImageBitmap(bitmap);
					com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(CommonTool.userAvatar(UserUtils.loginUserId()), getImageLoader().getMemoryCache());
				}else {
					showToast(result.getMsg());
				}
			}
		});
	}
	
	private void saveMyProfile() {
		// No progress dialog or result handling is attached. Callers update the label and the
		// preferences on their own.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result>() {
			@Override
			protected com.talnetra.renrenxinli.net.Result doInBackground(Object... params) {
				// Only marital status, state and city are passed; the other profile arguments are
				// null.
				return NetAccess.profileUpdate(UserUtils.loginUserId(), null, null, maritalValue, stateId, cityId, null, null);
			}
		});
	}
	
}
