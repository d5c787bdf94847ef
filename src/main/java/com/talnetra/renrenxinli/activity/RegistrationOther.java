/*
 * Second registration step: it takes a token, cat, name and gender from the launching intent, lets
 * the user pick sex, marital status, province and city from lists fetched from the server, and
 * takes an avatar through camera or album followed by a crop. Submitting first checks the name is
 * non-empty, then runs checkUsername, whose success calls sureReg to validate the picks and
 * register. Fields carry the picks between click handlers, async callbacks and onActivityResult.
 * The progress dialog opened in checkUsername is closed by sureReg on each of its branches.
 */
package com.talnetra.renrenxinli.activity;

import static me.joesupper.core.util.GlobalActivityUtil.select;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AreaCity;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Enum.OptionType;
import com.talnetra.renrenxinli.domain.User;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.GlobalActivityUtil.SelectCallback;
import me.joesupper.core.util.ImageUtil;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/**
 * 注册信息2
 * 
 */
public class RegistrationOther extends Base {
	/**
	 * Starts as the "name" extra and is overwritten with the EditText text when the submit button
	 * is pressed.
	 */
	private String nameValue;
	/**
	 * Starts as the "gender" extra; picking a sex replaces it with that option's id as a string.
	 */
	private String sexValue;
	/**
	 * Both area ids stay null until the area dialogs are used, and sureReg refuses to register
	 * while either is null.
	 */
	private String stateId;
	private String cityId;
	private String token;
	private String cat;
	/**
	 * Empty until a marital option is picked; sureReg checks this before the area ids.
	 */
	private String maritalValue;
	/**
	 * Null until a cropped image is saved; passed to register as it stands, so registration can
	 * proceed without an avatar.
	 */
	private String avatarPath;
	private ImageView camera;
	private EditText name;
	private TextView sex, marriageStatus, area;
	private TextView sure;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_other_layout);
		// token and cat are not used on this screen except as arguments to NetAccess.register.
		token = this.getIntent().getStringExtra("token");
		cat = this.getIntent().getStringExtra("cat");
		nameValue = this.getIntent().getStringExtra("name");
		sexValue = this.getIntent().getStringExtra("gender");
		// buttonListener also handles R.id.top_back_view by finishing the activity.
		initBack(buttonListener);
		camera = (ImageView) findViewById(R.id.reg_other_avatar);
		name = (EditText) findViewById(R.id.reg_other_name);
		sex = (TextView) findViewById(R.id.reg_other_sex);
		marriageStatus = (TextView) findViewById(R.id.reg_other_marriage_status);
		area = (TextView) findViewById(R.id.reg_other_area);
		sure = (TextView) findViewById(R.id.reg_other_sure);
		camera.setOnClickListener(buttonListener);
		sex.setOnClickListener(buttonListener);
		marriageStatus.setOnClickListener(buttonListener);
		area.setOnClickListener(buttonListener);
		sure.setOnClickListener(buttonListener);
		// Later edits to the field are read only on submit, not as the user types.
		name.setText(nameValue);
		sex.setText(UserUtils.sexLabel(sexValue));
	}

	/**
	 * 检查用户名是否已存在
	 */
	private void checkUsername() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

			@Override
			protected void onPreExecute() {
				// 显示等待框
				showProgressDialog(R.string.loading, true, null);
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.username_check(nameValue);
			}

			@Override
			protected void onPostExecute(Result result) {
				// On success the progress dialog stays open because sureReg hides it on every
				// path; on failure it is hidden here.
				if (result.isSuccess()) {
					sureReg();
				} else {
					// 隐藏等待框
					hideProgressDialog();
					showToast("\u8be5\u7528\u6237\u540d\u5df2\u5b58\u5728\uff0c\u8bf7\u4f7f\u7528\u5176\u4ed6\u7528\u6237\u540d\uff01");
				}
			}
		});
	}

	/**
	 * 确认注册第二步，提交注册信息
	 */
	private void sureReg() {
		// Order of checks: marital status first, then area; each failure hides the dialog opened
		// by checkUsername and shows a toast.
		if (StringUtils.isEmpty(maritalValue)) {
			hideProgressDialog();
			showToast("\u60a8\u6ca1\u6709\u9009\u62e9\u60c5\u611f\u72b6\u51b5\uff01");
		} else {
			if (stateId != null && cityId != null) {
				InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<User>>() {

					@Override
					protected Result<User> doInBackground(Object... params) {
						// avatarPath may still be null here if no crop result was saved.
						return NetAccess.register(nameValue, null,
								sexValue, maritalValue, stateId, cityId, null,
								cat, token, avatarPath);
					}

					@Override
					protected void onPostExecute(Result<User> result) {
						// 隐藏等待框
						hideProgressDialog();
						if (result.isSuccess()) {
							showToast("\u6ce8\u518c\u6210\u529f,\u6b63\u5728\u767b\u5f55!");
							// Constants.OTHER_REG_SUCCESS tells the starting activity that
							// registration succeeded before this screen closes.
							setResult(Constants.OTHER_REG_SUCCESS);
							finish();
						} else {
							// On failure the server's message is shown and the screen stays open
							// so the user can retry.
							showToast(result.getMsg());
						}
					}
				});
			} else {
				hideProgressDialog();
				showToast("\u60a8\u6ca1\u6709\u9009\u62e9\u5730\u533a\uff01");
			}
		}
	}

	/**
	 * 头像选择
	 */
	private void selectAvatar() {
		// The chosen button's getRid() selects the source; request code 1 is the camera and 2 the
		// album, and onActivityResult matches on these numbers.
		DialogUtil.dialogMoreButtons(getActivity(), Config.initTakeData(),
				new Callback<DialogButtonItem>() {
					public void call(DialogButtonItem... values) {
						DialogButtonItem value = values[0];
						switch (value.getRid()) {
						case R.string.take_photo:

							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 指定调用相机拍照后照片的储存路径
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"temp.png")));
							// The photo is written to temp.png under external storage, and
							// onActivityResult rebuilds the same path rather than reading it from
							// the returned intent.
							startActivityForResult(intent, 1);
							break;
						case R.string.take_album:
							Intent albumIntent = new Intent(Intent.ACTION_PICK,
									null);
							albumIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(albumIntent, 2);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 选择性别
	 */
	private void selectSex() {
		// Options are fetched again on every tap; nothing is cached between taps.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {

			@Override
			protected void onPreExecute() {
				// 显示等待框
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected Result<List<Value>> doInBackground(Object... params) {
				return NetAccess.options(OptionType.sex);
			}

			@Override
			protected void onPostExecute(Result<List<Value>> listResult) {
				// 隐藏等待框
				hideProgressDialog();
				if (listResult.isDataSuccess()) {
					final List<Value> values = listResult.getData();
					// items is filled in the same order as values, so the index the dialog returns
					// maps straight back to a Value, e.g. values [A id 1, B id 2] and a tap on the
					// second row gives sexValue "2".
					CharSequence items[] = new CharSequence[values.size()];
					for (int i = 0; i < values.size(); i++) {
						Value value = values.get(i);
						items[i] = value.getName();
					}
					select(RegistrationOther.this, R.string.sex_select, items,
							new SelectCallback() {

								@Override
								public void do_something(int which) {
									Value value = values.get(which);
									// The id, not the display name, is what sureReg later sends to
									// register.
									sexValue = String.valueOf(value.getId());
									sex.setText(value.getName());
									showToast("\u786e\u8ba4\u63d0\u4ea4\u540e\u6027\u522b\u4e0d\u80fd\u4fee\u6539!");
								}

								@Override
								public void onCancel() {
								}

							});
				} else {
					// On failure nothing is picked and sexValue keeps its previous value.
					showToast("\u83b7\u53d6\u6027\u522b\u5931\u8d25\uff01");
				}
			}
		});
	}

	/**
	 * 选择婚姻
	 */
	private void selectMarriageStatus() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {

			@Override
			protected void onPreExecute() {
				// 显示等待框
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected Result<List<Value>> doInBackground(Object... params) {
				return NetAccess.options(OptionType.marital);
			}

			@Override
			protected void onPostExecute(Result<List<Value>> listResult) {
				// 隐藏等待框
				hideProgressDialog();

				if (listResult.isDataSuccess()) {
					final List<Value> values = listResult.getData();
					// Same index mapping as the sex list: the row index selects the Value whose id
					// becomes maritalValue.
					CharSequence items[] = new CharSequence[values.size()];
					for (int i = 0; i < values.size(); i++) {
						Value value = values.get(i);
						items[i] = value.getName();
					}

					select(RegistrationOther.this,
							R.string.marriage_status_select, items,
							new SelectCallback() {

								@Override
								public void do_something(int which) {
									Value value = values.get(which);
									maritalValue = String.valueOf(value.getId());
									marriageStatus.setText(value.getName());
								}

								@Override
								public void onCancel() {
								}

							});
				} else {
					showToast("\u83b7\u53d6\u60c5\u611f\u72b6\u51b5\u5931\u8d25\uff01");
				}
			}
		});
	}

	/**
	 * 选择地区
	 */
	private void selectArea() {
		// Area selection takes two steps: a province list from getCities, then a second dialog
		// built from that province's children.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ArrayList<AreaCity>>>() {

			@Override
			protected void onPreExecute() {
				// 显示等待框
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected Result<ArrayList<AreaCity>> doInBackground(Object... params) {
				return NetAccess.getCities();
			}

			@Override
			protected void onPostExecute(Result<ArrayList<AreaCity>> listResult) {
				// 隐藏等待框
				hideProgressDialog();
				if (listResult.isDataSuccess()) {
					final List<AreaCity> values = listResult.getData();
					CharSequence items[] = new CharSequence[values.size()];
					for (int i = 0; i < values.size(); i++) {
						AreaCity value = values.get(i);
						items[i] = value.getName();
					}
					select(RegistrationOther.this, R.string.state_select,
							items, new SelectCallback() {

								@Override
								public void do_something(int which) {
									final AreaCity state = values.get(which);
									// stateId is stored as soon as a province is picked; cityId
									// and the area label change only after a city is picked in the
									// second dialog.
									stateId = String.valueOf(state.getId());
									final ArrayList<AreaCity> cities = state.getChild();
									// This items array belongs to the city dialog and shadows the
									// province array of the enclosing method.
									CharSequence items[] = new CharSequence[cities.size()];
									for (int i = 0; i < cities.size(); i++) {
										AreaCity areaCity = cities.get(i);
										items[i] = areaCity.getName();
									}
									select(RegistrationOther.this,
											R.string.city_select, items,
											new SelectCallback() {

												@Override
												public void do_something(
														int which) {
													AreaCity city = cities
															.get(which);
													cityId = String.valueOf(city
															.getId());
													// The label joins the two names with a space, e.g.
													// province "A" and city "B" show as "A B".
													area.setText(state
															.getName()
															+ " "
															+ city.getName());
												}

												@Override
												public void onCancel() {
												}
											});
								}

								@Override
								public void onCancel() {
								}
							});
				} else {
					showToast("\u83b7\u53d6\u5730\u533a\u5931\u8d25\uff01");
				}
			}
		});
	}

	/**
	 * One listener serves every clickable view and dispatches by view id.
	 */
	private OnClickListener buttonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reg_other_avatar:
				selectAvatar();
				break;
			case R.id.reg_other_sex:
				selectSex();
				break;
			case R.id.reg_other_marriage_status:
				selectMarriageStatus();
				break;
			case R.id.reg_other_area:
				selectArea();
				break;
			case R.id.reg_other_sure:
				// Only emptiness is checked here; everything else is validated in checkUsername and
				// sureReg.
				if (StringUtils.isEmpty(nameValue = name.getText().toString())) {
					showToast("\u8bf7\u8f93\u5165\u7528\u6237\u540d!");
				} else {
					checkUsername();
				}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, album or crop returns here for every request code.
		if (resultCode == RESULT_CANCELED)
			return;

		// 拍照
		if (requestCode == 1) {
			// Handled before the null check on data because the camera writes to the EXTRA_OUTPUT
			// file and may return no intent.
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.png");
			CommonUtil.startPhotoZoom(getActivity(), Uri.fromFile(picture));
		}

		// Album and crop results both need the returned intent, so without it there is nothing
		// more to do.
		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == 2) {
			CommonUtil.startPhotoZoom(getActivity(), data.getData());
		}
		// 处理结果
		if (requestCode == 3) {
			// Request code 3 is treated as the crop result, with the image carried as a Bitmap
			// under the "data" extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				try {
					// Saves into the app's internal files directory, named by the current time in
					// milliseconds so each crop gets a new file.
					avatarPath = ActivityGlobal.getContext().getFilesDir()
							.getAbsolutePath()
							+ "/"
							+ System.currentTimeMillis()
							+ ".png";
					File avatar = new File(avatarPath);
					if (!avatar.exists()) {
						avatar.createNewFile();
					}
					FileOutputStream fOut = new FileOutputStream(avatar);
					// PNG is lossless, so Android ignores the quality value of 80 for this format.
					photo.compress(Bitmap.CompressFormat.PNG, 80, fOut);
					fOut.flush();
					fOut.close();
					camera.setDrawingCacheEnabled(true);
					// The saved file is decoded again and rounded before display, so the preview
					// shows what was written to avatarPath.
					Bitmap bitmap = ImageUtil.toRoundBitmap(BitmapFactory
							.decodeFile(avatarPath));
					camera.setImageBitmap(bitmap);
				} catch (Exception e) {
					// Any failure while saving or decoding is only printed; the screen stays open.
					e.printStackTrace();
				}
			}
		}
	}
}
