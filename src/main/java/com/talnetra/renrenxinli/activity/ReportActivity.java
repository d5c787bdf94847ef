/*
 * Lets the user report the profile whose id arrives as the "uid" extra: pick a category loaded
 * from the server, attach photos from the camera or gallery, then submit. Categories load in the
 * background on create, and catSelectItem lets a tap made before they arrive open the dialog once
 * loading ends. Each chosen image is shrunk, rotated and saved in a background task; its path
 * joins pictureChild and a thumbnail is added beside the add button. Tapping a thumbnail asks
 * before dropping it from both the view and the list, and pictureChild and filePath survive
 * activity recreation through saved state.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Enum.OptionType;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.ImageUtil;
import me.joesupper.core.util.InternetUtil;

public class ReportActivity extends Base {
	/**
	 * Id of the reported user, sent as the target of the report in submitReport.
	 */
	private String prof_id;
	private TextView reportCat;
	/**
	 * Dialog entries built from the server options plus a trailing cancel item; stays null until a
	 * category load succeeds.
	 */
	private ArrayList<DialogButtonItem> items;
	/**
	 * Set once the user has tapped the category view, so a load that finishes later opens the
	 * dialog without a second tap.
	 */
	private boolean catSelectItem;

	private LinearLayout addPictureView;
	private ImageView addPicture;

	/**
	 * Chosen category id; 0 means nothing chosen yet, and submitReport refuses to send in that
	 * case.
	 */
	private int report_type;
	/**
	 * Output file the camera is told to write to, kept here because the photo is only read in
	 * onActivityResult after the camera returns.
	 */
	private String filePath;
	/**
	 * Paths of processed images to upload, in the order added; each thumbnail carries the same
	 * path as its tag so removal can find it.
	 */
	private ArrayList<String> pictureChild;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_layout);
		prof_id = getIntent().getStringExtra("uid");
		initBack(buttonListener);
		initTitle(R.string.report);
		setTopRight(R.string.button_submit, buttonListener);

		reportCat = (TextView) findViewById(R.id.report_cat);
		reportCat.setOnClickListener(buttonListener);

		addPictureView = (LinearLayout) findViewById(R.id.upload_add_picture_view);
		addPicture = (ImageView) findViewById(R.id.upload_add_picture);
		addPicture.setOnClickListener(buttonListener);
		pictureChild = new ArrayList<String>();
		// catSelectItem is still false here, so this first load fills items without opening the
		// dialog.
		initReportDialog();
	}

	private void submitReport() {
		if (report_type == 0) {
			showToast(R.string.report_tips);
			return;
		}
		// Snapshot of the paths taken on the UI thread before the upload task starts.
		final String[] pictures = new String[pictureChild.size()];
		for (int i = 0; i < pictureChild.size(); i++) {
			pictures[i] = pictureChild.get(i);
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, false, null);

			}

			@Override
			protected Result doInBackground(Object... params) {
				// Sends the reporter, the target, the category id and its displayed name, and the
				// image paths.
				return NetAccess.report(UserUtils.loginUserId(), prof_id,
						report_type, reportCat.getText().toString(), pictures);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				// The server message is shown either way; the screen closes only on success, so a
				// failed submit can be retried.
				showToast(result.getMsg());
				if (result.isSuccess()) {
					ReportActivity.this.finish();
				}
			}
		});
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_right_view:
				submitReport();
				break;
			case R.id.top_back_view:
				ReportActivity.this.finish();
				break;
			case R.id.report_cat:
				catSelectItem = true;
				// Categories are not loaded yet or the last load failed, so load again;
				// catSelectItem makes the dialog open when it finishes.
				if (items == null) {
					initReportDialog();
				} else {
					selectCat();
				}
				break;
			case R.id.upload_add_picture:
				addPictureItem();
				break;
			}
		}
	};

	private void selectCat() {
		DialogUtil.dialogMoreNetItemButtons(this, items, new Callback<DialogButtonItem>() {

			@Override
			public void call(DialogButtonItem... params) {
				DialogButtonItem item = params[0];
				// Entries whose id is not positive leave the current category unchanged.
				if (item.getId() > 0) {
					reportCat.setText(item.getName());
					report_type = item.getId();
				}
			}
		});

	}

	private void initReportDialog() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<Value>>>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected Result<List<Value>> doInBackground(Object... params) {
				return NetAccess.options(OptionType.report_type);
			}

			@Override
			protected void onPostExecute(Result<List<Value>> result) {
				hideProgressDialog();
				// On failure items is left as it was, so a later tap on the category view starts
				// another load.
				if (result.isDataSuccess()) {
					List<Value> data = result.getData();
					// Rebuilt from scratch on each successful load, so repeated loads do not pile
					// up duplicate entries.
					items = new ArrayList<DialogButtonItem>();
					for (int i = 0; i < data.size(); i++) {
						Value item = data.get(i);
						DialogButtonItem dbi = new DialogButtonItem(item,
								R.drawable.dialog_item_selector, R.color.as_gray5);
						items.add(dbi);
					}
					items.add(new DialogButtonItem(getString(R.string.as_cancel), R.drawable.dialog_item_cancel_selector,
							R.color.white));
					if (catSelectItem) {
						selectCat();
					}
				}
			}
		});
	}

	private void addPictureItem() {
		DialogUtil.dialogMoreButtons(this, Config.initTakeData(), new Callback<DialogButtonItem>() {

			@Override
			public void call(DialogButtonItem... params) {
				DialogButtonItem value = params[0];
				// The action is chosen by the string resource id of the tapped button.
				switch (value.getRid()) {
				case R.string.take_photo:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					filePath = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".png";
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
					// Request code 1 marks a camera result and 2 a gallery result in
					// onActivityResult.
					startActivityForResult(intent, 1);
					break;
				case R.string.take_album:
					Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
					pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(pickIntent, 2);
					break;
				}

			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Rebuilds thumbnails from the saved paths once the add button is laid out, since they take
		// its measured size. addSelectedImage does not touch pictureChild, so the paths are not
		// listed twice.
		if (savedInstanceState != null && savedInstanceState.containsKey("pictures")) {
			pictureChild = (ArrayList<String>) savedInstanceState.getSerializable("pictures");
			filePath = savedInstanceState.getString("filePath");
			final String[] paths = pictureChild.toArray(new String[0]);
			addPicture.post(new Runnable() {
				@Override
				public void run() {
					for (String path : paths) {
						addSelectedImage(path);
					}
				}
			});
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("pictures", pictureChild);
		outState.putString("filePath", filePath);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adds a thumbnail with the add button's measured size and a 10 px left margin, tagged with
	 * its path for pictureListener. It does not touch pictureChild; the caller decides whether the
	 * path is new.
	 */
	private void addSelectedImage(String originalUrl) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Measured sizes are 0 before layout, which is why the restore path posts its calls to run
		// after the add button is laid out.
		params.width = addPicture.getMeasuredWidth();
		params.height = addPicture.getMeasuredHeight();
		params.setMargins(10, 0, 0, 0);
		ImageView imageView = childImageView(params);

		addPictureView.addView(imageView, params);
		Bitmap bitmap = BitmapFactory.decodeFile(originalUrl);
		imageView.setImageBitmap(bitmap);
		imageView.setTag(originalUrl);
	}

	private ImageView childImageView(LinearLayout.LayoutParams params) {
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		imageView.setBackgroundColor(Color.RED);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(pictureListener);
		return imageView;
	}

	/**
	 * Asks for confirmation, then removes the thumbnail and the first pictureChild entry equal to
	 * its tag.
	 */
	private View.OnClickListener pictureListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			DialogUtil.tipsDialog(ReportActivity.this, R.string.remove_picture, R.string.cancel, R.string.sure,
					new Callback<Boolean>() {
						@Override
						public void call(Boolean... params) {
							Boolean value = params[0];
							if (value) {
								addPictureView.removeView(v);
								String originalUrl = (String) v.getTag();
								if (pictureChild.contains(originalUrl)) {
									pictureChild.remove(originalUrl);
								}
							}
						}
					});
		}
	};
	/**
	 * Prepares an image off the UI thread and records the resulting path. If any step throws, the
	 * original path is kept, so the unprocessed file is listed instead.
	 */
	private void addPictureData(final String originalPath) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.handling, false, null);
			}

			@Override
			protected String doInBackground(Object... params) {
				String path = originalPath;
				try {
					// Decodes a sampled bitmap sized for 480x800, then rotates it by the degree
					// read from the file before compressing and saving the copy.
					Bitmap source = ImageUtil.decodeSampledBitmapFromResource(originalPath, 480, 800);
					int degree = ImageUtil.readPictureDegree(originalPath);
					path = CommonUtil
							.saveBitmapToFile(ImageUtil.compressImage(ImageUtil.rotateBitmap(source, degree), 200), 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return path;
			}

			@Override
			protected void onPostExecute(String path) {
				System.out.println("originalUrl :" + path);
				// Runs on the UI thread after processing, so pictureChild and the view change
				// together.
				pictureChild.add(path);
				addSelectedImage(path);
				hideProgressDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Any result other than a cancel is handled.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				// The camera wrote to filePath, which was set before launch and restored from
				// saved state if the activity was recreated meanwhile.
				addPictureData(filePath);
			}
			if (requestCode == 2) {
				getContentResolver();
				// The gallery returns a content Uri, which is turned into a file path before
				// processing.
				Uri originalUri = result.getData();
				String originalPath = ImageUtil.getRealPathFromURI(this, originalUri);
				addPictureData(originalPath);
			}
		}
	}
}
