/*
 * Lets the user compose and post a text entry with a mood category, an anonymity flag and up to 8
 * pictures. One click listener dispatches by view id to handle cancel, submit, anonymity toggle,
 * mood picking, and the gallery and camera buttons. Each picked or captured image is compressed on
 * a background task, then its path goes into pictureChild and a thumbnail with a delete icon goes
 * into addPictureView. addPictureItems maps each path to its thumbnail so the delete listener can
 * remove both together. Submitting validates the input and uploads through NetAccess.diandipost,
 * finishing with POSTED_DYNAMIC_SUCCESS when the upload succeeds.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.ExpressionPagerAdapter;
import com.talnetra.renrenxinli.domain.DiandiMoodCat;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.utils.SmileUtils;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.joesupper.core.util.GlobalActivityUtil;
import me.joesupper.core.util.ImageUtil;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.PhoneUtil;
import me.joesupper.core.util.StringUtils;

/**
 * @desc 发表动态
 */
public class PostedDynamic extends Base {
	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private static final int CAMERA_FINISH = 1;
	private static final int IMAGE_ATLAS_FINISH = 2;
	private boolean isAnonymity = false;
	private TextView moodCat, anonymity_posted;
	private LinearLayout addPictureView;
	private LinearLayout buttonLayout;
	private ImageView buttonAtlas, buttonCamera, buttonCat, buttonInsignia;
	private EditText content;
	private String filePath;
	/**
	 * Shared by the title bar buttons and several views in onCreate; the case is chosen by the
	 * clicked view's id.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.top_back_view: //后退
				finish();
				break;
			case R.id.top_right_view: //右边向服务器post数据
				final String desc = content.getText().toString(); //描述的内容
				// Checks run in order: text first, then mood, then picture count, and the first
				// failure stops the post with a toast.
				if (StringUtils.isEmpty(desc)) {
					showToast("文字内容没有填写！");
					return;
				}
				if (StringUtils.isEmpty(moodId)) {
					showToast("心情类型没有选择");
					return;
				}
				if (pictureChild.size() > 8) {
					showToast("最多选8张图片！");
					return;
				}
				// Copies the paths into a fixed array captured by the background task.
				final String[] pictures = new String[pictureChild.size()];
				for(int i=0; i<pictureChild.size(); i++) {
					pictures[i] = pictureChild.get(i);
				}
				InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result>(){
					@Override
					protected void onPreExecute() {
						showProgressDialog(R.string.loading, false, null);
					}
					@Override
					protected com.talnetra.renrenxinli.net.Result doInBackground(Object... params) {
						// The anonymity flag is sent as "1" or "0".
						return NetAccess.diandipost(UserUtils.loginUserId(), moodId,
								desc, isAnonymity?"1":"0", pictures);
					}
					
					@Override
					protected void onPostExecute(com.talnetra.renrenxinli.net.Result result) {
						hideProgressDialog();
						// On failure the server message is shown and the screen stays open, so the
						// user can try again.
						if (result.isSuccess()) {
							showToast("发表成功！");
							PostedDynamic.this.setResult(Constants.POSTED_DYNAMIC_SUCCESS);
							finish();
						} else {
							showToast(result.getMsg());
						}
					}
				});
				break;
			case R.id.anonymity_posted: //是否匿名发表
				isAnonymity = !isAnonymity;
				anonymity_posted.setSelected(isAnonymity);
				break;
			case R.id.button_cat:
			case R.id.mood_cat: //选择心情类型
				// Loads the mood list from the network on every click.
				initMoodCat();
				break;
			case R.id.content: //输入框
				View face_container = findViewById(R.id.face_container);
				// Tapping the text field hides the emoji panel and switches the toggle icon back
				// to the emoji one.
				face_container.setVisibility(View.GONE);
				buttonInsignia.setImageResource(R.drawable.button_insignia);
				break;
			case R.id.button_atlas: //图集
				Intent intentAtlas = new Intent(Intent.ACTION_PICK,null);
				intentAtlas.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intentAtlas, IMAGE_ATLAS_FINISH);
				break;
			case R.id.button_camera: //相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 下面这句指定调用相机拍照后的照片存储的路径
				filePath = Environment.getExternalStorageDirectory() + "/"+ System.currentTimeMillis() + ".png";
				Uri imageUri = Uri.fromFile(new File(filePath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CAMERA_FINISH);
				break;
			}
		}
		
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posted_dynamic_layout);
		
		initTitle(R.string.posted_dynamic);
		initBackText(R.string.cancel, buttonListener);
		setTopRight(R.string.posted, buttonListener);
		
		// Starts empty on every creation; only filePath is restored from the saved state.
		pictureChild = new ArrayList<String>();
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
		}
		addPictureView = (LinearLayout)findViewById(R.id.add_picture_view);
		moodCat = (TextView)findViewById(R.id.mood_cat);
		anonymity_posted = (TextView)findViewById(R.id.anonymity_posted);

		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		buttonAtlas = (ImageView) findViewById(R.id.button_atlas);
		buttonCamera = (ImageView) findViewById(R.id.button_camera);
		buttonCat = (ImageView) findViewById(R.id.button_cat);
		buttonInsignia = (ImageView) findViewById(R.id.button_insignia);
		content = (EditText) findViewById(R.id.content);
		
		anonymity_posted.setOnClickListener(buttonListener);
		buttonAtlas.setOnClickListener(buttonListener);
		buttonCamera.setOnClickListener(buttonListener);
		buttonCat.setOnClickListener(buttonListener);
		moodCat.setOnClickListener(buttonListener);
		content.setOnClickListener(buttonListener);
		
		anonymity_posted.setSelected(isAnonymity);
		initFaceContainer();
		
		// Opens the keyboard on the text field right away.
		PhoneUtil.showInputMethod(getActivity(), content);
	}
	
	private void initMoodCat() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, com.talnetra.renrenxinli.net.Result<List<DiandiMoodCat>>>(){

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected com.talnetra.renrenxinli.net.Result<List<DiandiMoodCat>> doInBackground(Object... params) {
				return NetAccess.diandiMoodCat();
			}
			
			@Override
			protected void onPostExecute(com.talnetra.renrenxinli.net.Result<List<DiandiMoodCat>> result) {
				hideProgressDialog();
				if (result.isSuccess()) {
					final List<DiandiMoodCat> values = result.getData();
					// Item i in the dialog is values[i], so the chosen position indexes values
					// directly.
					CharSequence[] items = new CharSequence[values.size()];
					for (int i=0; i<values.size(); i++) {
						DiandiMoodCat value = values.get(i);
						items[i] = value.getName();
					}
					GlobalActivityUtil.select(PostedDynamic.this, R.string.mood_select,
							items, new GlobalActivityUtil.SelectCallback() {
								@Override
								public void onCancel() {
								}
								
								@Override
								public void do_something(int position) {
									DiandiMoodCat mood = values.get(position);
									// moodId stays null until a mood is chosen, which blocks
									// posting.
									moodId = String.valueOf(mood.getId());
									moodCat.setText("“" + mood.getName() + "”");
									moodCat.setVisibility(View.VISIBLE);
								}
							});
				} else {
					showToast(result.getMsg());
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel is accepted; a gallery pick gives a content Uri that is
		// resolved to a file path.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == CAMERA_FINISH) {
				addPictureData(filePath);
			}
			if (requestCode == IMAGE_ATLAS_FINISH) {
				getContentResolver();
				Uri originalUri = data.getData();
				addPictureData(ImageUtil.getRealPathFromURI(this, originalUri));
			}
		}
	}
	
	/**
	 * Compresses at quality 80 off the main thread, then adds the result on the main thread.
	 */
	private void addPictureData(final String originalPath) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, String>(){
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.handling, false, null);
			}

			@Override
			protected String doInBackground(Object... params) {
				String originalUrl = null;
				try {
					originalUrl = ImageUtil.compressImage(originalPath, 80);
				} catch (Exception e) {
					e.printStackTrace();
					// If compression throws, the uncompressed original path is used.
					originalUrl = originalPath;
				}
				return originalUrl;
			}
			
			@Override
			protected void onPostExecute(String originalUrl) {
				System.out.println("originalUrl :" + originalUrl);
				// The limit is checked after compression, so the list never grows past 8 entries.
				if (pictureChild.size() >= 8) {
					showToast("最多选8张图片！!");
				} else {
					pictureChild.add(originalUrl);
					addSelectedImage(originalUrl);
				}
				hideProgressDialog();
			}
		});
	}
	
	private void addSelectedImage(String imagePath) {
		// Thumbnails are 150 by 150 pixels with a 10 pixel margin on each side.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.width = 150;
		lp.height = 150;
		lp.setMargins(10, 10, 10, 10);
		
		View child = childImageView(lp, imagePath);
		// Inserted at index 0, so the newest image appears first.
		addPictureView.addView(child, 0);
	}
	
	private View childImageView(FrameLayout.LayoutParams layParams, String imagePath) {
		View view = LayoutInflater.from(this).inflate(R.layout.add_picture_view, null);
		ImageView selectedImage = (ImageView)view.findViewById(R.id.add_picture_icon);
		ImageView deleteImage = (ImageView)view.findViewById(R.id.delete_picture_icon);
		selectedImage.setLayoutParams(layParams);
		imageLoader.displayImage("file://" + imagePath, selectedImage);
		// The delete icon carries the path so pictureListener can find both the list entry and the
		// thumbnail.
		deleteImage.setTag(imagePath);
		// If the same path is added twice, the map keeps only the later view.
		addPictureItems.put(imagePath, view);
		deleteImage.setOnClickListener(pictureListener);
		return view;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera writes to filePath, so it must outlive a recreation while the camera is open.
		outState.putString("filePath", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initFaceContainer() {
		AdapterView.OnItemClickListener emotionItemClick = new AdapterView.OnItemClickListener() {
			/**
			 * 点击emotion事件
			 * 
			 * @param parent
			 * @param view
			 * @param position
			 * @param id
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tag is either the name of a static field in SmileUtils or
				// "delete_expression".
				String filename = (String) view.getTag();
				try {
					if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class.forName("com.talnetra.renrenxinli.utils.SmileUtils");
						Field field = clz.getField(filename);
						content.append(SmileUtils.getSmiledText(getActivity(), (String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(content.getText())) {

							// Deletes backwards from the cursor: if the text from the last "[" to
							// the cursor is a known smiley key, the whole key is removed;
							// otherwise one character is. For example, with the cursor at 9 and
							// the last "[" at 2, a matching key removes characters 2 to 9, and
							// anything else removes only character 8.
							int selectionStart = content.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = content.getText().toString().substring(0, selectionStart);
								int lastIndexOf = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (lastIndexOf != -1) {
									CharSequence cs = body.substring(lastIndexOf, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										content.getEditableText().delete(lastIndexOf, selectionStart);
									else
										content.getEditableText().delete(selectionStart - 1, selectionStart);
								} else {
									content.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					// Failures, including reflection lookups, are printed and the click is
					// ignored.
					e.printStackTrace();
				}

			}
		};
		// Both grid pages share the same resource list, taking pages 1 and 2 of it.
		List<String> reslist = SmileUtils.getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = SmileUtils.getGridChildView(getActivity(), emotionItemClick, reslist, 1);
		views.add(gv1);
		View gv2 = SmileUtils.getGridChildView(getActivity(), emotionItemClick, reslist, 2);
		views.add(gv2);

		ViewPager expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		final View emotionContainer = findViewById(R.id.face_container);

		buttonInsignia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel and the keyboard alternate: showing the panel hides the keyboard, and
				// hiding it brings the keyboard back. The icon swaps to match.
				boolean isShown = emotionContainer.isShown();
				emotionContainer.setVisibility(isShown ? View.GONE : View.VISIBLE);
				buttonInsignia.setImageResource(isShown ? R.drawable.button_insignia : R.drawable.button_keyboard);
				if (isShown) {
					PhoneUtil.showInputMethod(PostedDynamic.this.getActivity(), content);
				} else {
					PhoneUtil.hideInputMethod(PostedDynamic.this.getActivity());
				}
			}
		});

	}
	/**
	 * Maps each image path to its thumbnail view so it can be removed later.
	 */
	HashMap<String, View> addPictureItems = new HashMap<String, View>();
	/**
	 * Paths uploaded on submit, in the order they were added.
	 */
	private ArrayList<String> pictureChild;
	private String moodId;
	/**
	 * Removes the thumbnail, the path from pictureChild (its first occurrence) and the map entry.
	 */
	private View.OnClickListener pictureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String imagePath = (String) v.getTag();
			View view = addPictureItems.get(imagePath);
			addPictureView.removeView(view);
			if (pictureChild.contains(imagePath)) {
				pictureChild.remove(imagePath);
			}
			addPictureItems.remove(imagePath);
		}
	};

}
