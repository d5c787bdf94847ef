/*
 * Runs a form screen for publishing an event post: the user enters a title, time, area, address,
 * payment type and description, and attaches one or more pictures. Each picture comes from the
 * camera or the gallery and is shrunk, rotated and compressed on a background task. Its resulting
 * path is then added both to pictureChild and to the thumbnail row, and the thumbnail's tag holds
 * the same path so removal can find it again. Submitting checks the fields in order and posts them
 * through NetAccess off the UI thread. On success it broadcasts a change and closes the screen.
 */
package com.talnetra.renrenxinli.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.AreaCity;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Enum.PayType;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.newdatedialog.NewDateTimePickerDialog;
import com.talnetra.renrenxinli.utils.CommonUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;

import me.joesupper.core.Callback;
import me.joesupper.core.util.GlobalActivityUtil;
import me.joesupper.core.util.ImageUtil;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class CreateSisters extends Base {

	private LinearLayout addPictureView;
	private ImageView addPicture;
	/**
	 * Processed image paths in the order they were added; each entry has a thumbnail in
	 * addPictureView tagged with the same string.
	 */
	private ArrayList<String> pictureChild;
	
	private TextView timeText;
	private TextView stateCity;
	
	private EditText title;
	private EditText address;
	private EditText desc;
	
	private TextView payWay;
	
	/**
	 * Stays null until the date picker sets it, and doSubmitSisters treats null as "not chosen".
	 */
	private String time;
	/**
	 * stateId and cityId start from the saved profile values in onCreate and may stay null if none
	 * were stored; they are sent as they are.
	 */
	private String stateId;
	private String cityId;
	/**
	 * Holds the PayType id as a string; null means no payment type has been picked yet.
	 */
	private String payWayId;
	
	/**
	 * Shared by every clickable view on the screen and dispatched on the view id.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override public void onClick(View v) {
			switch (v.getId()) {
			case R.id.time:
				showDialog();
				break;
			case R.id.upload_add_picture:
				DialogUtil.dialogMoreButtons(getActivity(), Config.initTakeData(), new Callback<DialogButtonItem>() {
					@Override public void call(DialogButtonItem... obj) {
						DialogButtonItem dbi = obj[0];
						switch (dbi.getRid()) {
						case R.string.take_photo://拍照
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full-size photo to this path. It is kept in a
							// field so onActivityResult can read it for request code 1, and it is
							// saved in the instance state in case the activity is recreated while
							// the camera is open.
							filePath=Environment.getExternalStorageDirectory() + "/"+System.currentTimeMillis()+".png";
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
							startActivityForResult(intent, 1);
							break;
						case R.string.take_album://相册
							// Request code 2 marks a gallery pick; onActivityResult reads the
							// chosen image's Uri from the returned intent.
							Intent imageIntent = new Intent(Intent.ACTION_PICK,null);imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(imageIntent,2);
							break;

						default:
							break;
						}
					}
				});
				break;
			case R.id.state_city:
				startActivityForResult(new Intent(CreateSisters.this, SearchArea.class), Constants.SELECT_CITY);
				break;
			case R.id.pay_way:
				// Labels are built in enum declaration order, so the chosen position maps straight
				// back through PayType.values()[position].
				PayType[] payTypes = PayType.values();
				CharSequence[] items = new CharSequence[payTypes.length];
				int i = 0;
				for (PayType item : payTypes) {
					items[i++] = getString(item.getItem());
				}
				GlobalActivityUtil.select(CreateSisters.this, R.string.pay_type_select
						, items, new GlobalActivityUtil.SelectCallback() {
					@Override
					public void onCancel() {
						
					}
					@Override public void do_something(int position) {
						PayType item = PayType.values()[position];
						payWayId = String.valueOf(item.getId());
						payWay.setText(item.getItem());
					}
				});
				break;
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				doSubmitSisters();
				break;
			}
		}
	};
	
	/**
	 * Checks title, time, address, payment type, description and pictures in that order; the first
	 * missing one shows a toast and returns without sending anything.
	 */
	private void doSubmitSisters() {
		final String title = this.title.getText().toString();
		if (StringUtils.isEmpty(title)) {
			showToast("请输入标题！");
			return;
		}
		if (time == null) {
			showToast("请选择时间！");
			return;
		}
		final String address = this.address.getText().toString();
		if (StringUtils.isEmpty(address)) {
			showToast("请输入详细地址!");
			return;
		}
		if (payWayId == null) {
			showToast("请选择费用方式！");
			return;
		}
		final String desc = this.desc.getText().toString();
		if (StringUtils.isEmpty(desc)) {
			showToast("请填写简介！");
			return;
		}
		if (pictureChild.isEmpty()) {
			showToast("请添加图片！");
			return;
		}
		// The paths are copied into an array before the task starts, so the background thread
		// reads the array rather than the live list.
		final String[] pictures = new String[pictureChild.size()];
		for (int i = 0; i < pictureChild.size(); i++) {
			pictures[i] = pictureChild.get(i);
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override 
			protected void onPreExecute() {
				showProgressDialog(R.string.submiting, false, null);
			}
			@Override protected Result doInBackground(Object... params) {
				return NetAccess.sisterPost(
						UserUtils.loginUserId(), title, time, stateId, cityId
						, address, payWayId, desc, pictures);
			}
			@Override protected void onPostExecute(Result result) {
				hideProgressDialog();
				showToast(result.getMsg());
				if (result.isSuccess()) {
					// Broadcast and finish happen only on success; on failure the toast shows the
					// server message and the form stays filled in.
					sendBroadcast(new Intent("com.talnetra.yaoji.CHANGE_SISTERS_CREATE"));
					finish();
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation, then removes the tapped thumbnail and its path. List.remove(Object)
	 * drops only the first equal entry, so if the same path was added twice, one copy stays in the
	 * list.
	 */
	private View.OnClickListener pictureListener = new View.OnClickListener() {
		public void onClick(final View view) {
			DialogUtil.tipsDialog(CreateSisters.this, R.string.remove_picture, R.string.cancel, R.string.sure, new Callback<Boolean>(){
				@Override
				public void call(Boolean... obj) {
					Boolean value=obj[0];
					if(value){
						addPictureView.removeView(view);
						String tag=(String) view.getTag();
						if(pictureChild.contains(tag)){
							pictureChild.remove(tag);
						}
					}
				}
			});
		}
	};

	private String filePath;
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_sisters);
		
		// These profile values are only defaults and are replaced when an area is chosen in
		// SearchArea.
		stateId = Application.getSpString("user_state_id", null);
		cityId = Application.getSpString("user_city_id", null);
		
		initBack(buttonListener);
		initTitle("活动发布");
		setTopRight(R.string.created, buttonListener);
		
		addPictureView = (LinearLayout) this.findViewById(R.id.upload_add_picture_view);
		
		addPicture = (ImageView) this.findViewById(R.id.upload_add_picture);
		addPicture.setOnClickListener(buttonListener);
		
		pictureChild = new ArrayList<String>();
		
		timeText = (TextView) this.findViewById(R.id.time);
		timeText.setOnClickListener(buttonListener);
		
		stateCity = (TextView) this.findViewById(R.id.state_city);
		stateCity.setText(Application.getSpString("user_state_name", "")
				+" "+Application.getSpString("user_city_name", ""));
		stateCity.setOnClickListener(buttonListener);
		
		title = (EditText) this.findViewById(R.id.title);
		address = (EditText) this.findViewById(R.id.address);
		desc = (EditText) this.findViewById(R.id.desc);
		payWay = (TextView) this.findViewById(R.id.pay_way);
		payWay.setOnClickListener(buttonListener);
		
		
		uiToTop();
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// pictureChild is replaced by the saved list and one thumbnail is rebuilt per path,
		// keeping the list and the row in step. The thumbnails are added once the add button is
		// laid out, since they take its measured size.
		if (savedInstanceState != null && savedInstanceState.containsKey("pictures")) {
			pictureChild = (ArrayList<String>) savedInstanceState.getSerializable("pictures");
			filePath = savedInstanceState.getString("filePath");
			final String[] paths = pictureChild.toArray(new String[0]);
			addPicture.post(new Runnable() {
				@Override public void run() {
					for (String path : paths) {
						addSelectedImage(path);
					}
				}
			});
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override protected void onSaveInstanceState(Bundle outState) {
		// ArrayList is Serializable, so the whole path list fits in the bundle and is read back in
		// onRestoreInstanceState.
		outState.putSerializable("pictures", pictureChild);
		outState.putString("filePath", filePath);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Builds one thumbnail the same size as the add button, using its measured width and height.
	 * If the button has not been laid out yet, both sizes are 0, which is why restored thumbnails
	 * are posted to run after layout.
	 */
	private void addSelectedImage(String path) {
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.width = (addPicture.getMeasuredWidth());
		linearParams.height=(addPicture.getMeasuredHeight());
		// The 10 px left margin spaces each thumbnail from the view before it in the row.
		linearParams.setMargins(10, 0, 0, 0);
							
		ImageView imageItem=childImageView(linearParams);
			
		addPictureView.addView(imageItem,linearParams);
		imageItem.setImageBitmap(BitmapFactory.decodeFile(path));
		imageItem.setTag(path);
	}
	
	private ImageView childImageView(LinearLayout.LayoutParams lp){
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(lp);
		// The red background shows when BitmapFactory.decodeFile returns null because the file
		// could not be decoded.
		imageView.setBackgroundColor(android.graphics.Color.RED);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(pictureListener);
		return imageView;
	}

	public void showDialog() {
		NewDateTimePickerDialog dialog =new NewDateTimePickerDialog(CreateSisters.this, System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new NewDateTimePickerDialog.OnDateTimeSetListener() {
			@Override public void onDateTimeSet(AlertDialog dialog, long date) {
				// The formatted string, not the raw millisecond value, is what doSubmitSisters
				// sends.
				time = TimeUtil.timeLongToYMDHM(date);
				timeText.setText(TimeUtil.timeLongToYMDHM(date));
				showToast(TimeUtil.timeLongToYMDHM(date));
			}
		});
		dialog.show();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// area chosen in SearchArea
		if (Constants.SELECT_CITY == requestCode && Constants.SELECT_CITY_SUCCESS == resultCode) {
			AreaCity area = (AreaCity) data.getSerializableExtra("city");
			// The returned area carries its child cities plus the index of the one picked; stateId
			// is taken from that city's pid and cityId from its id.
			AreaCity city = area.getChild().get(area.getChildIndex());
			stateId = city.getPid();
			cityId = String.valueOf(city.getId());
			stateCity.setText(area.getName()+" "+city.getName());
		}
		// A cancelled camera or gallery request adds nothing; any other result code for request
		// codes 1 or 2 is processed.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				addPictureData(filePath);
			}
			if (requestCode == 2) {
				getContentResolver();
				Uri originalUri = data.getData();         //获得图片的uri
				// The gallery Uri is turned into a file path here, because addPictureData works on
				// file paths.
				String filePath = ImageUtil.getRealPathFromURI(this,originalUri);
				addPictureData(filePath);
			}
		}
	}
	
	/**
	 * In the background, decodes the image sampled against 480 by 800, rotates it by the angle
	 * ImageUtil reads from the file, compresses it with a limit of 200 and saves it as a new file
	 * at quality 100. If any step throws, the original path is returned, so the picture is still
	 * added without processing.
	 */
	private void addPictureData(final String filePath) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, String>() {
			@Override 
			protected void onPreExecute() {
				showProgressDialog(R.string.handling, false, null);
			}
			@Override protected String doInBackground(Object... params) {
				String originalUrl = filePath;
				try {
					Bitmap bm = ImageUtil.decodeSampledBitmapFromResource(filePath, 480, 800);
					int degree = ImageUtil.readPictureDegree(filePath);
					bm = ImageUtil.rotateBitmap(bm, degree);
					bm = ImageUtil.compressImage(bm, 200);
					originalUrl = CommonUtil.saveBitmapToFile(bm, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return originalUrl;
			}
			@Override protected void onPostExecute(String result) {
				System.out.println("originalUrl :" + result);
				// The path is added to the list and the thumbnail is built together on the UI
				// thread, which keeps pictureChild and the thumbnail row in step.
				pictureChild.add(result);
				addSelectedImage(result);
				hideProgressDialog();
			}
		});
	}

}
