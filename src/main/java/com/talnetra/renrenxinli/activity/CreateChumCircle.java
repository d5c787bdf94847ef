/*
 * Activity form that creates a circle from a description, a name, a category and an avatar image,
 * and posts them with NetAccess.createMiQuan on a background task. Tapping the category view
 * fetches the category list from the network each time and stores the picked Value in category.
 * The avatar flows from the camera (request 1) or the album (request 2) into
 * CommonUtil.startPhotoZoom. A request 3 result carries a Bitmap, which is saved as a PNG whose
 * path goes into avatarPath. On success the activity returns Constants.CREATE_CHUM_CIRCLE_RESULT
 * and finishes.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.GlobalActivityUtil;
import me.joesupper.core.util.GlobalActivityUtil.SelectCallback;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class CreateChumCircle extends Base {
	private EditText desc, name;
	private TextView selectChumCircleCat;
	private ImageView pictureAdd;
	private LinearLayout pictureView;
	/**
	 * Stays null until the user picks an entry in the category dialog, and submitData refuses to
	 * send while it is null.
	 */
	private Value category;
	/**
	 * Absolute path of the saved cropped PNG. It is null while no avatar exists, which blocks
	 * submission, and pictureListener sets it back to null.
	 */
	private String avatarPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_chum_circle);
		initBack(buttonListener);
		initTitle(R.string.create);
		setTopRight(R.string.button_submit, buttonListener);
		
		selectChumCircleCat = (TextView)findViewById(R.id.select_chum_circle_cat);
		selectChumCircleCat.setOnClickListener(buttonListener);
		desc = (EditText)findViewById(R.id.desc);
		name = (EditText)findViewById(R.id.name);
		pictureView = (LinearLayout)findViewById(R.id.upload_add_picture_view);
		pictureAdd = (ImageView)findViewById(R.id.upload_add_picture);
		pictureAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DialogUtil.dialogMoreButtons(
						CreateChumCircle.this, 
						Config.initTakeData(), 
						new Callback<DialogButtonItem>() {
							public void call(DialogButtonItem... params) {
								DialogButtonItem item = params[0];
								// Only the camera and album rows act; any other rid from
								// Config.initTakeData does nothing.
								switch (item.getRid()) {
									case R.string.take_photo:
										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes the full-size image to this fixed
										// file, and onActivityResult rebuilds the same path for
										// request 1, so the two names must stay equal.
										File file = new File(Environment.getExternalStorageDirectory(), 
												"temp.png");  
										intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  
										startActivityForResult(intent, 1);
										break;
									case R.string.take_album:
										intent = new Intent(Intent.ACTION_PICK, null); 
										intent.setDataAndType(
										        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
										        "image/*");  
										startActivityForResult(intent, 2);
										break;
								}
							}
						});
			}
		});
		
		uiToTop();
		
		// This second submit control and the top-right button both run submitData.
		findViewById(R.id.submit).setOnClickListener(submitClickListener);
	}
	
	private OnClickListener submitClickListener = new OnClickListener() {
		public void onClick(View v) {
			submitData();
		}
	};
	
	private void submitData() {
		// Checks run in order, and only the first failing one shows its toast; with both
		// description and name empty, only the description message appears and nothing is sent.
		final String miquanDesc = desc.getText().toString();
		final String miquanName = name.getText().toString();
		
		if (StringUtils.isEmpty(miquanDesc)) {
			showToast("说明不能为空！");
		} else if (StringUtils.isEmpty(miquanName)) {
			showToast("名称不能为空！");
		} else if (category == null) {
			showToast("请选择类型！");
		} else if (avatarPath == null) {
			showToast("请添加圈头像！");
		} else {
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
				protected void onPreExecute() {
					showProgressDialog(R.string.submiting, false, null);
				}
				protected Result doInBackground(Object... params) {
					return NetAccess.createMiQuan(UserUtils.loginUserId(), miquanName, miquanDesc, 
							String.valueOf(category.getId()), avatarPath);
				}
				// The server message is shown in every case. Only success closes the screen, so
				// after a failure the form stays filled for a retry.
				protected void onPostExecute(Result result) {
					hideProgressDialog();
					showToast(result.getMsg());
					
					if (result.isSuccess()) {
						setResult(Constants.CREATE_CHUM_CIRCLE_RESULT);
						finish();
					}
				}
			});
		}
	}
	
	private OnClickListener buttonListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.top_back_view:
					finish();
					break;
				case R.id.top_right_view:
					submitData();
					break;
				case R.id.select_chum_circle_cat:
					// The category list is not cached: every tap starts a new request with a
					// progress dialog.
					InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {
						protected void onPreExecute() {
							showProgressDialog();
						}
						protected Result<List<Value>> doInBackground(Object... params) {
							return NetAccess.miquan_category_list();
						}
						protected void onPostExecute(Result<List<Value>> result) {
							hideProgressDialog();
							
							if (result.isDataSuccess()) {
								final List<Value> values = result.getData();
								
								// titles is built parallel to values, so the position the dialog
								// returns indexes values directly.
								CharSequence[] titles = new CharSequence[values.size()];
								for (int i = 0; i < values.size(); i++) {
									titles[i] = values.get(i).getName();
								}
								
								GlobalActivityUtil.select(
										CreateChumCircle.this, 
										R.string.miquan_cat_select, 
										titles, 
										new SelectCallback() {
									public void do_something(int position) {
										category = values.get(position);
										selectChumCircleCat.setText(category.getName());
									}
									// Cancelling keeps whatever category was chosen before.
									public void onCancel() {
										
									}
								});
							} else {
								showToast(result.getMsg());
							}
						}
					});
					break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code except RESULT_CANCELED is handled. Request 1 does not read data because
		// the camera already wrote to temp.png.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) { 
				File file = new File(Environment.getExternalStorageDirectory() 
						+ "/temp.png"); 
				CommonUtil.startPhotoZoom(this, Uri.fromFile(file));
			}
			if (data != null) {
				if (requestCode == 2) {
					 CommonUtil.startPhotoZoom(this, data.getData()); 
				}
				if (requestCode == 3) { 
					Bundle extras = data.getExtras(); 
					if (extras != null) {
						// The crop result carries the bitmap itself under the "data" extra rather
						// than a file.
						Bitmap photo = extras.getParcelable("data");
						try {
							// The millisecond timestamp gives each saved crop a new file name. avatarPath
							// takes it only once the PNG is written.
							String path = ActivityGlobal.getContext().getFilesDir().getAbsolutePath() + "/" 
									+ System.currentTimeMillis() + ".png";
							File file = new File(path);  
							if (!file.exists())
								file.createNewFile();
							
							FileOutputStream fos = new FileOutputStream(file); 
							// PNG is lossless, so Bitmap.compress ignores the quality value of 80.
							photo.compress(Bitmap.CompressFormat.PNG, 80, fos);
				            fos.flush();  
				            fos.close();
				            avatarPath = path;
							
				            addSelectedImage(avatarPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Shows the saved image in pictureAdd itself. The view's current measured size is pinned into
	 * its layout params so the preview does not resize it, and the path is kept as the view's tag.
	 */
	private void addSelectedImage(String filepath) {
		LayoutParams params =  new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = pictureAdd.getMeasuredWidth();
		params.height = pictureAdd.getMeasuredHeight();
		params.setMargins(10, 0, 0, 0);
		
		pictureAdd.setLayoutParams(params);
		pictureAdd.setImageBitmap(BitmapFactory.decodeFile(filepath));
		pictureAdd.setTag(filepath);
	}
	
	/**
	 * Asks for confirmation, then removes the tapped view from pictureView and clears avatarPath,
	 * so submitting again requires a new avatar.
	 */
	private OnClickListener pictureListener = new OnClickListener() {
		public void onClick(final View view) {
			DialogUtil.tipsDialog(CreateChumCircle.this, R.string.remove_picture, R.string.cancel,
					R.string.sure, new Callback<Boolean>() {
						public void call(Boolean... params) {
							if (params[0]) {
								pictureView.removeView(view);
								avatarPath = null;
							}
						}
					});
		}
	};
	
	/**
	 * Builds a preview ImageView that stretches its bitmap to fill the given params over a red
	 * background and opens the removal dialog when tapped.
	 */
	private ImageView childImageView(LinearLayout.LayoutParams params) {
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		imageView.setBackgroundColor(Color.RED);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setOnClickListener(pictureListener);
		return imageView;
	}
}
