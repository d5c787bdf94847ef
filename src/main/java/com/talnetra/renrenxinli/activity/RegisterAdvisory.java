/*
 * Runs a form for applying to become an advisor, or editing an existing advisor profile, and posts
 * it with NetAccess.clinicMasterReply. The AccountInfo in the "advisory" extra picks the mode: not
 * yet an advisor starts with level "二级" and an apply button, while certified loads the saved
 * record and offers a modify button. Photos are child ImageViews of addPictureView. Local ones
 * carry their file path as tag and are listed in pictureChild, while server ones carry a Photo
 * whose id goes into deleteChild when removed. Both lists are sent on submit, and pictureChild and
 * the camera path survive instance-state saves.
 */
package com.talnetra.renrenxinli.activity;

import android.app.Activity;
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
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AccountInfo;
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Enum.OptionType;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.CommonUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.util.GlobalActivityUtil;
import me.joesupper.core.util.GlobalActivityUtil.SelectCallback;
import me.joesupper.core.util.ImageUtil;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

public class RegisterAdvisory extends Base {
	private EditText name, firm, content, phone;
	private TextView profession, jobTitle;
	/**
	 * occupationValue holds the chosen occupation id as a string and jobValue the level name;
	 * doSubmit checks both. filePath is where the camera was told to write its picture.
	 */
	private String jobValue, occupationValue, filePath;
	private ImageView addPicture;
	private LinearLayout addPictureView;
	/**
	 * Local file paths to upload, kept in the same order as their thumbnails were added.
	 */
	private ArrayList<String> pictureChild = new ArrayList<String>();
	/**
	 * Ids of server photos the user removed, sent so the server can delete them on submit.
	 */
	private ArrayList<String> deleteChild = new ArrayList<String>();
	private AccountInfo info;
	/**
	 * Stops initNetData from starting a second load while one is still running.
	 */
	private boolean isBusy = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_advisory);
		initBack(buttonListener);
		// initUiData reads info.isAdvisory() at once, so this extra must be present.
		info = (AccountInfo) getIntent().getSerializableExtra("advisory");
		name = (EditText) findViewById(R.id.register_advisory_name);
		profession = (TextView) findViewById(R.id.register_advisory_profession);
		jobTitle = (TextView) findViewById(R.id.register_advisory_job_title);
		firm = (EditText) findViewById(R.id.register_advisory_firm);
		content = (EditText) findViewById(R.id.register_advisory_content);
		phone = (EditText) findViewById(R.id.register_advisory_mobile);
		addPictureView = (LinearLayout) findViewById(R.id.register_advisory_picture_view);
		addPicture = (ImageView) findViewById(R.id.register_advisory_add_picture);
		profession.setOnClickListener(buttonListener);
		jobTitle.setOnClickListener(buttonListener);
		addPicture.setOnClickListener(buttonListener);
		// Views are looked up and listeners attached before initUiData runs, because it writes
		// into these views.
		uiToTop();
		initUiData();
	}
	
	private void initUiData() {
		// Default title; only the not-yet-advisor case replaces it, and states other than the two
		// handled set no top-right action here.
		initTitle("认证信息");
		switch (info.isAdvisory()) {
		case not:
			initTitle(R.string.register_advisory);
			setTopRight(R.string.apply_for, buttonListener);
			jobValue = "二级";
			jobTitle.setText(jobValue);
			break;
		case certified:
			setTopRight("修改", buttonListener);
			initNetData();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the user's own record, passing the login id as both user arguments with page 1 and
	 * size 50, and fills the form from the first item returned. isBusy is set and cleared on the
	 * UI thread, around the request.
	 */
	private void initNetData() {
		if(!isBusy) {
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<ClinicMaster>>>() {

				@Override
				protected void onPreExecute() {
					isBusy = true;
					showProgressDialog();
				}

				@Override
				protected Result<List<ClinicMaster>> doInBackground(Object... params) {
					return NetAccess.clinicMasters(UserUtils.loginUserId(), UserUtils.loginUserId(), null, 1, 50);
				}
				
				@Override
				protected void onPostExecute(Result<List<ClinicMaster>> result) {
					hideProgressDialog();
					if(result.isDataSuccess()) {
						List<ClinicMaster> items = result.getData();
						ClinicMaster master = items.get(0);
						initAdvisoryUiData(master);
					}
					isBusy = false;
				}
			});	
		}
	}

	/**
	 * Photo ids come from positions in imglist, and empty entries are skipped without renumbering.
	 * For example, ["a", "", "c"] yields ids 0 and 2. Those ids are what deleteChild later sends.
	 */
	private void initAdvisoryUiData(ClinicMaster master) {
		setItemData(name, master.getRealname());
		occupationValue = master.getOccupation_num();
		setItemData(profession, master.getOccupation());
		jobValue = master.getTitle();
		setItemData(jobTitle, master.getTitle());
		setItemData(firm, master.getCompany_name());
		setItemData(content, master.getIntr());
		setItemData(phone, master.getMobile());
		master.getSkills_num();
		ArrayList<String> imglist = master.getImglist();
		for (int i = 0; i < imglist.size(); i++) {
			String item = imglist.get(i);
			if(!StringUtils.isEmpty(item)) {
				Photo photo = new Photo(item);
				photo.setId(i);
				addNetImage(photo);
			}
		}
	}
	
	/**
	 * A null or empty value leaves the view's current text or hint as it is.
	 */
	private void setItemData(TextView view, String data) {
		if(!StringUtils.isEmpty(data)) {
			view.setText(data);
		}
	}
	
	/**
	 * Reads the "user_master" preference, which is false when it was never stored.
	 */
	private boolean userMaster() {
		return ActivityGlobal.getSpBoolean("user_master", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == 1) {
				addPictureData(filePath);
			}
			if (requestCode == 2) {
				getContentResolver();
				Uri originalUri = data.getData();
				String originalPath = ImageUtil.getRealPathFromURI(this, originalUri);
				addPictureData(originalPath);
			}
		}
	}

	/**
	 * Runs in the background: downsamples to about 480x800, rotates by the picture's stored
	 * orientation, compresses and saves to a new file. If any step throws, the original path is
	 * used. On the UI thread the path is then added to pictureChild and as a thumbnail.
	 */
	private void addPictureData(final String originalPath) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.handling, false, null);
			}

			@Override
			protected String doInBackground(Object... params) {
				String originalUrl;
				try {
					Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(originalPath, 480, 800);
					int degree = ImageUtil.readPictureDegree(originalPath);
					bitmap = ImageUtil.rotateBitmap(bitmap, degree);
					originalUrl = CommonUtil.saveBitmapToFile(ImageUtil.compressImage(bitmap, 200), 100);
				} catch (Exception e) {
					e.printStackTrace();
					originalUrl = originalPath;
				}
				return originalUrl;
			}

			@Override
			protected void onPostExecute(String originalUrl) {
				System.out.println("originalUrl :" + originalUrl);
				pictureChild.add(originalUrl);
				addSelectedImage(originalUrl);
				hideProgressDialog();
			}
		});
	}
	
	/**
	 * Checks the fields in order, and the first failure shows a toast and returns without sending.
	 * The company is optional and sent as "" when blank. The level sent is the view's text, while
	 * jobValue is only checked for being non-empty.
	 */
	private void doSubmit() {
		final String realName = name.getText().toString();
		if(StringUtils.isEmpty(realName)) {
			showToast("真实姓名不能为空！");
			return;
		}
		if(StringUtils.isEmpty(occupationValue)) {
			showToast("请选择职业！");
			return;
		}
		final String title = jobTitle.getText().toString();
		if(StringUtils.isEmpty(jobValue)) {
			showToast("请选择级别！");
			return;
		}
		String companyName = firm.getText().toString();
		if(StringUtils.isEmpty(companyName)) {
			companyName = "";
		}
		final String finalCompanyName = companyName;
		final String mobile = phone.getText().toString();
		if(StringUtils.isEmpty(mobile)) {
			showToast("请填写电话号码！");
			return;
		}
		if(!StringUtils.checkPhoneNo(mobile)) {
			showToast("请输入正确的电话号码！");
			return;
		}
		final String detail = content.getText().toString();
		// The intro needs at least 20 characters: 19 is rejected and 20 passes.
		if(StringUtils.isEmpty(detail) || detail.length() < 20) {
			showToast("请至少填写20字以上的简介！");
			return;
		}
		// the add-picture button is one of the children
		if(addPictureView.getChildCount() < 3) {
			// Server and local thumbnails count alike, so the button plus two photos of any kind
			// makes 3 and passes.
			showToast("请至少上传两张相关照片！");
			return;
		}
		// Plain arrays copied here are what the background task sends, so later edits to the lists
		// do not change this request.
		final String[] pictures = new String[pictureChild.size()];
		for (int i = 0; i < pictureChild.size(); i++) {
			pictures[i] = pictureChild.get(i);
		}
		final String[] deleteItems = new String[deleteChild.size()];
		for(int i = 0, size = deleteChild.size(); i < size; i++) {
			deleteItems[i] = deleteChild.get(i);
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.submiting, false, null);
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.clinicMasterReply(UserUtils.loginUserId(), realName, 
						occupationValue, title,
						finalCompanyName, mobile,
						detail, pictures, deleteItems);
			}
			
			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				// On success the result code depends on the mode and the screen closes. On failure
				// the server's message is shown and the form stays open for another try.
				if(result.isSuccess()) {
					switch (info.isAdvisory()) {
					case not:
						setResult(Constants.REGISTER_ADVISORY_REGISTER_SUCCESS);
						showToast("申请成功，管理员审核成功后，你将收到系统通知，请时刻关注！");
						break;
					case certified:
						setResult(Constants.REGISTER_ADVISORY_UPLOAD_SUCCESS);
						showToast("修改成功");
						break;
					default:
						break;
					}
					finish();
				} else {
					showToast(result.getMsg());
				}
			}
		});
	}
	
	/**
	 * Shared by the back button, the top-right submit button, the add-picture button and the two
	 * selector fields.
	 */
	private Button.OnClickListener buttonListener = new Button.OnClickListener() {

		@Override
		public void onClick(View button) {
			switch (button.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				doSubmit();
				break;
			case R.id.register_advisory_add_picture:
				// The chosen dialog entry is matched by its string resource id.
				DialogUtil.dialogMoreButtons(getActivity(), Config.initTakeData(), 
						new Callback<DialogButtonItem>() {
					public void call(DialogButtonItem... param) {
						DialogButtonItem item = param[0];
						switch (item.getRid()) {
						case R.string.take_photo:
							Intent takePicIntent = new Intent("android.media.action.IMAGE_CAPTURE");
							// A timestamped .png in the external storage root. It is stored in
							// filePath before launching because the camera result only reports
							// success, and onActivityResult(1) reads the path from here.
							filePath = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".png";
							Uri uri = Uri.fromFile(new File(filePath));
							takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(takePicIntent, 1);
							break;
						case R.string.take_album:
							Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
							albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(albumIntent, 2);
							break;
						}
					}
				});
				break;
			case R.id.register_advisory_profession:
				// Occupation options are fetched from the server on every tap. The final values
				// list lets the chosen index map back to its id, so occupationValue is set to the
				// id while the name is shown.
				InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {

					@Override
					protected void onPreExecute() {
						showProgressDialog(R.string.loading, false, null);
					}

					@Override
					protected Result<List<Value>> doInBackground(Object... params) {
						return NetAccess.options(OptionType.zhensuo_master_occupation);
					}
					
					@Override
					protected void onPostExecute(Result<List<Value>> result) {
						hideProgressDialog();
						if(result.isDataSuccess()) {
							final List<Value> values = result.getData();
							CharSequence[] chars = new CharSequence[values.size()];
							for (int i = 0; i < values.size(); i++) {
								Value item = values.get(i);
								chars[i] = item.getName();
							}
							GlobalActivityUtil.select(getActivity(), 
									R.string.occupation_select, chars, new SelectCallback() {
								
								@Override
								public void onCancel() {
									
								}
								
								@Override
								public void do_something(int index) {
									Value item = values.get(index);
									occupationValue = String.valueOf(item.getId());
									profession.setText(item.getName());
								}
							});
						} else {
							showToast("获取职业失败！");
						}
					}
				});	
				break;
			case R.id.register_advisory_job_title:
				// Levels are a fixed list of two. Unlike occupation, jobValue keeps the level name
				// itself.
				final List<Value> values = new ArrayList<Value>(){
					{
						add(new Value("二级"));
						add(new Value("三级"));
					}
				};
				CharSequence[] chars = new CharSequence[values.size()];
				for (int i = 0; i < values.size(); i++) {
					Value item = values.get(i);
					chars[i] = item.getName();
				}
				GlobalActivityUtil.select(getActivity(), 
						R.string.occupation_select, chars, new SelectCallback() {
					
					@Override
					public void onCancel() {
						
					}
					
					@Override
					public void do_something(int index) {
						Value item = values.get(index);
						jobValue = item.getName();
						jobTitle.setText(item.getName());
					}
				});	
				break;
			}
		}
	};
	
	private OnItemClickListener itemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
		
	};
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only local pictures are rebuilt here. Their views are added once the add button is laid
		// out, since they take its measured size.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("pictures")) {
				pictureChild = (ArrayList<String>) savedInstanceState.getSerializable("pictures");
				filePath = savedInstanceState.getString("filePath");
				// Iterates a copy, so the posted runnable walks the paths exactly as restored even
				// if pictureChild changes before it runs.
				final Iterator<String> ite = new ArrayList<String>(pictureChild).iterator();
				addPicture.post(new Runnable() {
					@Override
					public void run() {
						while (ite.hasNext()) {
							String url = ite.next();
							addSelectedImage(url);
						}
					}
				});
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the local picture paths so onRestoreInstanceState can rebuild their thumbnails, and
		// the path the camera was told to write to.
		outState.putSerializable("pictures", pictureChild);
		outState.putString("filePath", filePath);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Local thumbnails only show a toast when tapped.
	 */
	private OnClickListener pictureListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			showToast("请在本地查看图片!");
		}
	};
	
	private OnLongClickListener pictureLongListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(final View view) {
			// Confirming removes both the thumbnail and its path from the upload list. Returning
			// true consumes the long press, so no click follows it.
			DialogUtil.tipsDialog(getActivity(), R.string.remove_picture, R.string.cancel, R.string.sure, 
					new Callback<Boolean>() {

						@Override
						public void call(Boolean... params) {
							boolean confirmed = params[0];
							if (confirmed) {
								addPictureView.removeView(view);
								String url = (String) view.getTag();
								// remove(Object) drops only the first matching path, so if the
								// same path was added twice one copy stays listed.
								if (pictureChild.contains(url)) {
									pictureChild.remove(url);
								}
							}
						}
					});
			return true;
		}
	};
	
	/**
	 * Opens the picture viewer with just this server photo, at index 0.
	 */
	private OnClickListener pictureNetListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			final Photo photo = (Photo) view.getTag();
			CommonTool.toPictureSideActivity(RegisterAdvisory.this, 
					new ArrayList<Photo>(){
				{
					add(photo);
				}
			}, 0);
		}
	};
	
	private OnLongClickListener pictureNetLongListener = new OnLongClickListener() {

		// Removing a server photo only hides it and records its id. Nothing is deleted on the
		// server until a submit succeeds.
		@Override
		public boolean onLongClick(final View view) {
			DialogUtil.tipsDialog(getActivity(), R.string.remove_picture, R.string.cancel, R.string.sure, 
					new Callback<Boolean>() {

						@Override
						public void call(Boolean... params) {
							boolean confirmed = params[0];
							if (confirmed) {
								addPictureView.removeView(view);
								Photo item = (Photo) view.getTag();
								deleteChild.add(String.valueOf(item.getId()));
							}
						}
					});
			return true;
		}
	};
	
	/**
	 * Thumbnails copy the add button's measured size with a 10-pixel left margin. Measured sizes
	 * are zero until the button has been laid out, which is why restoration posts its work to the
	 * button.
	 */
	private LinearLayout.LayoutParams getLayoutParams() {
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layParams.width = addPicture.getMeasuredWidth();
		layParams.height = addPicture.getMeasuredHeight();
		layParams.setMargins(10, 0, 0, 0);
		return layParams;
	}
	
	/**
	 * Server images load through the image loader and are tagged with their Photo, which the net
	 * listeners cast the tag back to.
	 */
	private void addNetImage(Photo image) {
		LinearLayout.LayoutParams layParams = getLayoutParams();
		ImageView item = childImageView(layParams, true);
		getImageLoader().displayImage(image.getImg(), item);
		item.setTag(image);
		addPictureView.addView(item, layParams);
	}
	
	/**
	 * Local images are decoded straight from the file and tagged with their path, which
	 * pictureLongListener uses to find the entry in pictureChild.
	 */
	private void addSelectedImage(String url) {
		LinearLayout.LayoutParams layParams = getLayoutParams();
		ImageView item = childImageView(layParams, false);
		item.setImageBitmap(BitmapFactory.decodeFile(url));
		item.setTag(url);
		addPictureView.addView(item, layParams);
	}
	
	private ImageView childImageView(LinearLayout.LayoutParams layParams, boolean isNet) {
		ImageView item = new ImageView(this);
		item.setLayoutParams(layParams);
		// The red background shows while the view has no image, for instance before the loader
		// finishes.
		item.setBackgroundColor(Color.RED);
		item.setScaleType(ScaleType.FIT_XY);
		// isNet picks the listener pair that matches the tag type set by the caller.
		item.setOnClickListener(isNet ? pictureNetListener : pictureListener);
		item.setOnLongClickListener(isNet ? pictureNetLongListener : pictureLongListener);
		return item;
	}
}
