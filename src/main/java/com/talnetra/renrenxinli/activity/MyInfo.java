/*
 * Shows the signed-in user's own page: onCreate binds the rows to one shared click listener, then
 * fetches the account profile in the background. The fetched account is copied into shared
 * preferences, and the rows are then adjusted to the user's role, mail binding and
 * counselor-application state. A tap on the avatar starts a camera or gallery pick. That pick
 * returns through onActivityResult, is cropped, saved as a local PNG and uploaded by
 * refreshAvatar. The counselor-application screen also reports back through onActivityResult,
 * which updates the cached AccountInfo and redraws the rows.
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

import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AccountInfo;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Profile;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.CommonUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;

import me.joesupper.core.Callback;
import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.ImageUtil;
import me.joesupper.core.util.InternetUtil;

public class MyInfo extends Base {

	private ImageView avatar;
	private TextView name;
	private TextView signature;
	private ImageView advisoryIcon;
	private TextView attentionAdvisoryTitle;
	private LinearLayout attentionAdvisory;
	private LinearLayout orderView;
	private LinearLayout telBooking;
	private LinearLayout chumCircleTopic;
	private LinearLayout mySisters;
	private LinearLayout myBeautiful;
	private LinearLayout bindMailView;
	private LinearLayout registerAdvisory;
	private TextView registerAdvisoryTitle;
	private TextView mailMark;
	private TextView mySetting;
	private LinearLayout myProfile;

	/**
	 * Account from the last successful fetch. It stays null until initAccountData's task delivers
	 * a user_info, and onActivityResult later edits and redraws this same object.
	 */
	private AccountInfo info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		initTitle(R.string.my);
		myProfile = (LinearLayout) findViewById(R.id.my_profile);
		avatar = (ImageView) findViewById(R.id.my_info_avatar);
		name = (TextView) findViewById(R.id.my_info_name);
		signature = (TextView) findViewById(R.id.my_signature);
		attentionAdvisory = (LinearLayout) findViewById(R.id.my_attention_advisory);
		advisoryIcon = (ImageView) findViewById(R.id.my_attention_advisory_icon);
		attentionAdvisoryTitle = (TextView) findViewById(R.id.my_attention_advisory_title);
		orderView = (LinearLayout) findViewById(R.id.my_attention_order_view);
		telBooking = (LinearLayout) findViewById(R.id.my_tel_booking);
		chumCircleTopic = (LinearLayout) findViewById(R.id.my_chum_circle_topic);
		mySisters = (LinearLayout) findViewById(R.id.my_join_sisters);
		myBeautiful = (LinearLayout) findViewById(R.id.my_beautiful);
		bindMailView = (LinearLayout) findViewById(R.id.bind_mail_view);
		mailMark = (TextView) findViewById(R.id.my_info_mail_mark);
		registerAdvisory = (LinearLayout) findViewById(R.id.register_advisory);
		registerAdvisoryTitle = (TextView) findViewById(R.id.register_advisory_title);
		mySetting = (TextView) findViewById(R.id.my_setting);

		avatar.setOnClickListener(buttonListener);
		myProfile.setOnClickListener(buttonListener);
		attentionAdvisory.setOnClickListener(buttonListener);
		orderView.setOnClickListener(buttonListener);
		telBooking.setOnClickListener(buttonListener);
		chumCircleTopic.setOnClickListener(buttonListener);
		mySisters.setOnClickListener(buttonListener);
		myBeautiful.setOnClickListener(buttonListener);
		bindMailView.setOnClickListener(buttonListener);
		registerAdvisory.setOnClickListener(buttonListener);
		mySetting.setOnClickListener(buttonListener);

		initAccountData();
	}

	/**
	 * Runs the fetch off the main thread and shows a progress dialog for its duration. Only a
	 * successful result with a non-null user_info changes anything. Any other result just closes
	 * the dialog and leaves the preferences and rows as they were.
	 */
	private void initAccountData() {
		InternetUtil
				.startMyTask(new AsyncTask<Object, Object, Result<Profile>>() {

					@Override
					protected void onPreExecute() {
						showProgressDialog();
					}

					@Override
					protected Result<Profile> doInBackground(Object... params) {
						return NetAccess.getAccountInfo(UserUtils
								.loginUserId(), UserUtils.loginUserId(), 1, 50);
					}

					@Override
					protected void onPostExecute(Result<Profile> result) {
						hideProgressDialog();
						if (result.isDataSuccess()) {
							Profile profile = result.getData();
							if (null != profile.getUser_info()) {
								info = profile.getUser_info();
								ActivityGlobal.setSpString("user_id",
										String.valueOf(info.getId()));
								ActivityGlobal.setSpString("user_sex",
										info.getSex());
								ActivityGlobal.setSpString("user_marital",
										info.getMarital());

								ActivityGlobal.setSpString("user_name",
										info.getUsername());
								ActivityGlobal.setSpString("user_state_id",
										info.getState_id());
								ActivityGlobal.setSpString("user_state_name",
										info.getState());

								ActivityGlobal.setSpString("user_city_id",
										info.getCity_id());
								ActivityGlobal.setSpString("user_city_name",
										info.getCity());
								ActivityGlobal.setSpBoolean("user_master",
										info.isMaster());
								ActivityGlobal.setSpString("user_resume",
										info.getResume());

								ActivityGlobal.setSpInteger("user_push",
										info.getMsg_notify_flag());
								ActivityGlobal.setSpInteger("user_sys_notify",
										info.getFlag_sys_notify());
								ActivityGlobal.setSpBoolean("user_mail_bind",
										info.isMailBind());
								ActivityGlobal.setSpString("user_mail", info.getEmail());
								// The flag is true only for a non-null avatar other than the text
								// "null", in any case. So "NULL" stores false and any real path
								// stores true.
								ActivityGlobal.setSpBoolean(
										"user_avatar_uploaded",
										info.getAvatar() != null
												&& !"null".equalsIgnoreCase(info.getAvatar()));
								// The name and signature views are not set here. They are filled
								// only by the preference reads in onResume.
								refreshUIData(info);
							}
						}
					}

				});
	}

	/**
	 * Keeps the rows consistent with the click handler. For a master the main row itself opens
	 * AdvisoryOrder, so the separate order row is hidden. Otherwise the main row opens
	 * MyAttentionAdvisory and the order row stays visible.
	 */
	private void refreshUIData(AccountInfo info) {
		if (info.isMaster()) {
			advisoryIcon.setImageResource(R.drawable.order_icon);
			attentionAdvisoryTitle.setText(R.string.my_order);
			orderView.setVisibility(View.GONE);
		} else {
			advisoryIcon.setImageResource(R.drawable.my_attention_advisory);
			attentionAdvisoryTitle.setText(R.string.my_attention_advisory);
			orderView.setVisibility(View.VISIBLE);
		}
		mailMark.setText((info.isMailBind() ? R.string.already_bound
				: R.string.bind_mail));
		// The upload and going states share one title. Any state not listed leaves the title text
		// unchanged.
		switch (info.isAdvisory()) {
		case not:
			registerAdvisoryTitle.setText("申请成为咨询师");
			break;
		case upload:
		case going:
			registerAdvisoryTitle.setText("待审核");
			break;
		case certified:
			registerAdvisoryTitle.setText(R.string.certified);
			break;
		default:
			break;
		}
		// The click handler for the register row reads the account back from this tag.
		registerAdvisory.setTag(info);
	}

	/**
	 * Initialised with the field, before onCreate runs, so every setOnClickListener call in
	 * onCreate receives a non-null listener.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_info_avatar:
				DialogUtil.dialogMoreButtons(MyInfo.this,
						Config.initTakeData(),
						new Callback<DialogButtonItem>() {

							@Override
							public void call(DialogButtonItem... results) {
								DialogButtonItem dbi = results[0];
								switch (dbi.getRid()) {
								case R.string.take_photo:
									// With EXTRA_OUTPUT set, the camera writes the full image to
									// temp.png on external storage. Request code 1 then reads it
									// from that file instead of from the returned intent.
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE); // 调用系统相机
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
											.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"temp.png")));
									startActivityForResult(intent, 1);
									break;
								case R.string.take_album:
									Intent picture = new Intent(
											Intent.ACTION_PICK, null);
									picture.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(picture, 2);
									break;
								}
							}
						});
				break;
			case R.id.my_attention_advisory:
				// This uses the stored preference, defaulting to false, rather than the info
				// field. As a result the tap still works before the fetch has finished, using
				// whatever value an earlier load stored.
				boolean isMaster = ActivityGlobal.getSpBoolean("user_master", false);
				if (isMaster) {
					startActivity(new Intent(MyInfo.this, AdvisoryOrder.class));
				} else {
					startActivity(new Intent(MyInfo.this,
							MyAttentionAdvisory.class));
				}
				break;
			case R.id.my_attention_order_view:
				startActivity(new Intent(MyInfo.this, AdvisoryOrder.class));
				break;
			case R.id.my_tel_booking:
				startActivity(new Intent(MyInfo.this, TelBooking.class));
				break;
			case R.id.my_chum_circle_topic:
				startActivity(new Intent(MyInfo.this, MyChumCircleTopic.class));
				break;
			case R.id.my_join_sisters:
				startActivity(new Intent(MyInfo.this, MySisters.class));
				break;
			case R.id.bind_mail_view:
				startActivity(new Intent(MyInfo.this, BindMail.class));
				break;
			case R.id.register_advisory:
				if (InternetUtil.hasInternet()) {
					// The tag is the AccountInfo stored by refreshUIData; until the account has
					// loaded there is none and the tap does nothing.
					AccountInfo tag = (AccountInfo) v.getTag();
					if (tag == null) {
						break;
					}
					// Both the certified and the not-applied states open the registration screen
					// with the account attached. Its outcome comes back under MY_INFO_REQUEST.
					switch (tag.isAdvisory()) {
					case certified:
					case not: // 未申请为心理咨询师
						Intent intent = new Intent(MyInfo.this,
								RegisterAdvisory.class);
						intent.putExtra("advisory", tag);
						startActivityForResult(intent, Constants.MY_INFO_REQUEST);
						break;
					case upload:
					case going: // '心理咨询师待审核'
						showToast(" 待审核期间不能进行再次编辑");
						break;

					}
				} else {
					showToast("无网络");
				}
				break;
			case R.id.my_setting:
				startActivity(new Intent(MyInfo.this, MySetting.class));
				break;
			case R.id.my_profile:
				// The profile screen can return MY_INFO_EXIT, which onActivityResult turns into
				// the sign-out broadcast.
				startActivityForResult(new Intent(MyInfo.this, MyProfile.class),
						Constants.MY_INFO);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the page, so the avatar and texts pick up changes made on
		// other screens. On the first resume these are the values stored before this page's fetch
		// completes.
		CommonTool.roundPicture(getImageLoader(), avatar, null,
				UserUtils.loginUserId());
		name.setText(Application.getSpString("user_name", ""));
		signature.setText(Application.getSpString("user_resume", ""));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The two success codes set different master_active values and put the register title into
		// its pending text. Any other result code leaves info unchanged, but the rows are still
		// redrawn from it.
		case Constants.MY_INFO_REQUEST:
			switch (resultCode) {
			case Constants.REGISTER_ADVISORY_REGISTER_SUCCESS:
				registerAdvisoryTitle.setText("待审核");
				info.setMaster_active("0");
				break;
			case Constants.REGISTER_ADVISORY_UPLOAD_SUCCESS:
				registerAdvisoryTitle.setText("待审核");
				info.setMaster_active("9");
				break;
			default:
				break;
			}
			refreshUIData(info);
			registerAdvisory.setTag(info);
			break;
		}
		if (Constants.MY_INFO == requestCode) {
			if (Constants.MY_INFO_EXIT == resultCode) {
				sendBroadcast(new Intent(
						"com.talnetra.yaoji.OUT_ACCOUNT"));
			}
		} else {
			// A cancelled camera, gallery or crop screen ends processing here, so nothing is
			// cropped or uploaded.
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			// This is checked before the null-data test because the camera result here is read
			// from temp.png, not from the intent.
			if (requestCode == 1) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/temp.png");
				CommonUtil.startPhotoZoom(this, Uri.fromFile(temp));
			}

			if (data == null) {
				return;
			}
			// A gallery pick returns the chosen image's content URI as the intent data, and that
			// URI is handed to the same cropping step.
			if (requestCode == 2) {
				CommonUtil.startPhotoZoom(this, data.getData());
			}
			// A result with request code 3 carries the cropped bitmap in the "data" extra. It is
			// written to a new file in app storage named by the current time in milliseconds, such
			// as 1700000000000.png, and then uploaded.
			if (requestCode == 3) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					try {
						String avatarPath = ActivityGlobal.getContext()
								.getFilesDir().getAbsolutePath()
								+ "/"
								+ System.currentTimeMillis() + ".png";
						File file = new File(avatarPath);
						if (!file.exists()) {
							file.createNewFile();
						}
						FileOutputStream fOut = new FileOutputStream(file);
						// PNG is lossless, so the quality value 80 has no effect on the output.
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
	}

	/**
	 * Uploads the saved file under the field name "headimg" with a non-cancelable progress dialog.
	 * The avatar view changes only after the server reports success.
	 */
	private void refreshAvatar(final String avatarPath) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.submiting, false, null);
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.avatar_upload("headimg", avatarPath);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				if (result.isDataSuccess()) {
					avatar.setDrawingCacheEnabled(true);
					Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
					// The local file is decoded and rounded on the main thread, so the new picture
					// appears without waiting for a download.
					Bitmap roundBitmap = ImageUtil.toRoundBitmap(bitmap);
					avatar.setImageBitmap(roundBitmap);
					// Removes the loader's in-memory entry for this user's avatar address. A later
					// roundPicture call in onResume then cannot reuse the old cached image.
					com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(
							CommonTool.userAvatar(UserUtils.loginUserId()), getImageLoader().getMemoryCache());
				} else {
					// On failure the avatar view keeps its old image, and the server's message is
					// shown instead.
					showToast(result.getMsg());
				}
			}
		});

	}

}
