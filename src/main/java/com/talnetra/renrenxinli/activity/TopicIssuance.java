/*
 * Composes and posts a topic to the circle whose id arrives as the "mid" intent extra: a required
 * title, a body of up to 50000 characters that can hold emoticons, optional pictures and an
 * anonymity flag. Pictures come from the camera (request 1) or the gallery (request 2).
 * onActivityResult hands each path to addPictureData, which compresses it off the main thread,
 * records it in pictureChild and adds a thumbnail with its own delete button. pictureChild and
 * addPictureItems are keyed by the same path, so deleting removes the entry from both. The picture
 * list and the pending camera path are saved with the instance state and restored from it, and
 * submitting posts everything in one background call.
 */
package com.talnetra.renrenxinli.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.ExpressionPagerAdapter;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.SmileUtils;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.ImageUtil;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.PhoneUtil;
import me.joesupper.core.util.StringUtils;

public class TopicIssuance extends Base{
	
	/**
	 * Tapping it shows or hides the emoticon panel and swaps it with the soft keyboard; the
	 * listener is attached in initFaceContainer.
	 */
	private ImageView insigniaButton;
	
	private ImageView addPicture;	// 添加图片
	
	private LinearLayout addPictureView;
	
	/**
	 * Maps a picture path to its thumbnail view so the shared delete listener can find the view to
	 * remove; adding the same path again replaces the earlier mapping.
	 */
	private HashMap<String, View> addPictureItems = new HashMap<String, View>();

	private EditText titleEditText;
	private EditText contentEditText;
	
	private LinearLayout defLayoutView;
	private TextView contentLength;
	
	/**
	 * Paths sent with the topic, in the order they were added; saved under "pictures" so they
	 * survive recreation.
	 */
	private ArrayList<String> pictureChild;
	/** 拍照临时文件*/
	private String filePath;
	
	// 匿名
	private TextView anonymityRelease;
	
	/**
	 * Circle id passed through unchanged to the post request.
	 */
	private String mid;
	
	/**
	 * Sent as "1" when set and "0" otherwise; each tap on anonymityRelease flips it and its
	 * selected state.
	 */
	private boolean isAnonymity = false;
	
	// 表情
	private View emotionContainer;
	private ViewPager expressionViewpager;
	private TextView containerOk;
	/**
	 * The layout views are looked up before initFaceContainer runs, because that method uses
	 * expressionViewpager, insigniaButton and emotionContainer.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.topic_issuance);
		
		this.mid = this.getIntent().getStringExtra("mid");
		
		// A missing circle id ends the screen, because a post needs it.
		if(mid == null){
			this.showToast("没有发现圈ID");
			this.finish();
		}
		
		initBack(buttonListener);
		
		initTitle(R.string.topic_issuance);
		
		setTopRight(R.string.submit, buttonListener);
		
		addPictureView = (LinearLayout) this.findViewById(R.id.upload_add_picture_view);
		
		addPicture = (ImageView) this.findViewById(R.id.upload_add_picture);
		addPicture.setOnClickListener(buttonListener);
		
		
		titleEditText = (EditText) this.findViewById(R.id.title);
		contentEditText  = (EditText)this.findViewById(R.id.content);
		contentEditText.addTextChangedListener(contentChangedListener);
		
		anonymityRelease  = (TextView)this.findViewById(R.id.anonymity_release);
		
		contentLength = (TextView) this.findViewById(R.id.content_length);
		
		defLayoutView = (LinearLayout) this.findViewById(R.id.def_layout);
		
		// 表情
		insigniaButton = (ImageView) this.findViewById(R.id.reply_button_emotion);
		containerOk = (TextView) this.findViewById(R.id.face_container_ok);
		this.emotionContainer = this.findViewById(R.id.face_container);
        this.expressionViewpager = (ViewPager)this.findViewById((R.id.vPager));
		
		anonymityRelease.setSelected(isAnonymity);
		
		titleEditText.setOnClickListener(buttonListener);
		contentEditText.setOnClickListener(buttonListener);
		containerOk.setOnClickListener(buttonListener);
		anonymityRelease.setOnClickListener(buttonListener);
		
		pictureChild =new ArrayList<String>();
		
		// Starts at the full 50000 limit; the content watcher updates it after each edit.
		contentLength.setText("你还可以输入"+50000+"字");
		
		initFaceContainer();
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The "pictures" key is present only if onSaveInstanceState ran, so a fresh start skips
		// this. Each saved path gets its thumbnail rebuilt, and filePath is restored so a camera
		// result that arrives after recreation still knows where the photo was written.
		if(savedInstanceState != null && savedInstanceState.containsKey("pictures")){ 
        	pictureChild = (ArrayList<String>) savedInstanceState.getSerializable("pictures");
        	filePath = savedInstanceState.getString("filePath");
        	for(String path : pictureChild){
        		addSelectedImage(path);
        	}
        }
		super.onRestoreInstanceState(savedInstanceState);
	};
	
	// 添加 选中的图片
	private void addSelectedImage(String filePath){
		// Every thumbnail gets a fixed 150×150 pixel size with 10 pixel margins on all sides,
		// whatever the source image size.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.width = 150;
		lp.height=150;
		lp.setMargins(10, 10, 10, 10);
		View view = childImageView(lp, filePath);
		// Each view is inserted at index 1, so child 0 stays first and every newer thumbnail sits
		// ahead of the older ones.
		addPictureView.addView(view, 1);
	}
	
	private View childImageView(FrameLayout.LayoutParams params,final String url){
		View backView = LayoutInflater.from(this).inflate(R.layout.add_picture_view,null);
		ImageView imageView = (ImageView)backView.findViewById(R.id.add_picture_icon);
		ImageView deleteImageView = (ImageView) backView.findViewById(R.id.delete_picture_icon);
		
		imageView.setLayoutParams(params);
		imageLoader.displayImage("file://"+ url,imageView);
		
		// The tag carries the path, which lets one shared listener know which picture's delete
		// button was pressed.
		deleteImageView.setTag(url);
		addPictureItems.put(url, backView);
		deleteImageView.setOnClickListener(pictureListener);
		return backView;
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("pictures", pictureChild);
		outState.putString("filePath", filePath);
		super.onSaveInstanceState(outState);
	};
	
	private View.OnClickListener pictureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The path is removed from the list, the layout and the map alike, so the next submit
			// no longer includes it.
			String url = (String) v.getTag();
			View backView =addPictureItems.get(url);
			addPictureView.removeView(backView);
			if (pictureChild.contains(url))
				pictureChild.remove(url);
			addPictureItems.remove(url);
		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title:
				case R.id.face_container_ok:
					hideInsignia();
					break;
				case R.id.content:
					// Tapping the body hides the default bottom layout; hideInsignia brings it
					// back.
					defLayoutView.setVisibility(View.GONE);
					break;
				case R.id.top_back_view:
					TopicIssuance.this.finish();
					break;
				case R.id.top_right_view:
					doSubmitTopic();
					break;
				case R.id.upload_add_picture:	// 选择相片
					hideInsignia();
					DialogUtil.dialogMoreButtons(TopicIssuance.this, Config.initTakeData(),new Callback<DialogButtonItem>() {
						@Override
						public void call(DialogButtonItem... args) {
							DialogButtonItem item = args[0];
							switch (item.getRid()) {
								case R.string.take_photo:
									// 拍照
									Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// The timestamp keeps each photo name distinct. filePath is
									// the only record of where the camera will write, and
									// onActivityResult reads it back for request code 1.
									filePath = Environment.getExternalStorageDirectory() +"/renrenxinli/"+ System.currentTimeMillis() + ".png";
									Uri imageUri = Uri.fromFile(new File(filePath));
									openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);  
									// Request codes 1 and 2 are matched in onActivityResult to
									// tell a camera result from a gallery pick.
									startActivityForResult(openCameraIntent, 1);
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
				case R.id.anonymity_release:
					hideInsignia();
					
					isAnonymity = !isAnonymity;
					anonymityRelease.setSelected(isAnonymity);
					break;
			}
		}
	};
	
	/**
	 * Enforces the 50000-character limit on the body and keeps the remaining-count label current.
	 */
	private TextWatcher contentChangedListener = new TextWatcher() {
		private CharSequence temp;//监听前的文本
		private int editStart;
		private int editEnd;

		// Stores the sequence passed in so afterTextChanged can measure its length.
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {
			editStart = contentEditText.getSelectionStart();
			editEnd = contentEditText.getSelectionEnd();
			// Over the limit, the character just before the cursor is removed and the cursor is
			// put back at its saved start. Otherwise the remainder is shown, so a body of 120
			// characters reads "你还可以输入49880字".
			if (temp.length() > 50000) {
				showToast("你输入的字数已经超过了限制！");
				s.delete(editStart-1, editEnd);
				int tempSelection = editStart;
				contentEditText.setText(s);
				contentEditText.setSelection(tempSelection);
			}else{
				contentLength.setText("你还可以输入"+(50000 - temp.length())+"字");
			}
		}    
	};
	
	/**
	 * Closes the emoticon panel and restores the default bottom layout.
	 */
	private void hideInsignia(){
		emotionContainer.setVisibility(View.GONE);
		defLayoutView.setVisibility(View.VISIBLE);
	}
	/** 提交数据*/
	private void doSubmitTopic() {
		// Only the title is checked for emptiness; an empty body is still posted.
		final String title = titleEditText.getText().toString(),
					 content = contentEditText.getText().toString();
		
		if(StringUtils.isEmpty(title)) {
			this.showToast("请填写话题的标题！");
		}else {
			// The list is copied into an array on the main thread, so the background post uses a
			// fixed snapshot even if pictures change meanwhile.
			final String pictures[] = new String[pictureChild.size()];
			for(int i = 0;i<pictureChild.size(); i++){
				pictures[i] = pictureChild.get(i);
			}
			
			InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.submiting, true,null);
				}
				@Override
				protected Result doInBackground(Object... params) {					
					return NetAccess.chumCircleThreadPost(mid,
							UserUtils.loginUserId(), 
							title,
							content, 
							(isAnonymity?"1":"0"),
							pictures);
				}
				@Override
				protected void onPostExecute(Result result) {
					hideProgressDialog();
					// The server message is shown in every case. Only on success is
					// CHUM_CIRCLE_TOPIC_ISSUE_SUCCESS returned and the screen closed; on failure
					// the input stays for another try.
					showToast(result.getMsg());
					if (result.isSuccess()) {
						setResult(Constants.CHUM_CIRCLE_TOPIC_ISSUE_SUCCESS);
						finish();
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than cancelled is accepted.
		if(resultCode != Activity.RESULT_CANCELED) {	// 未取消
			if(requestCode == 1) {	// 拍照
				// The camera wrote to the path chosen at launch through EXTRA_OUTPUT, so that
				// saved path is the picture.
				addPictureData(filePath);
			}
			
			if(requestCode==2){	// 选择相册
				getContentResolver();
				// The gallery returns a content URI, which ImageUtil turns into a file path before
				// it is added.
				Uri originalUri = data.getData();
				
				// 将URL转换为真实路径
				addPictureData(ImageUtil.getRealPathFromURI(this,originalUri));
			}
		}
	}
	
	
	/**
	 * Compresses the picture at quality 80 in the background and then records and shows the result
	 * on the main thread. If compression throws, the original path is used instead, so a picture
	 * is still added.
	 */
	private void addPictureData(final String originalPath){
		InternetUtil.startMyTask(new AsyncTask<Object, Object, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.handling, false,null);
			}
			
			@Override
			protected String doInBackground(Object... params) {
				String url = originalPath;
				try {
					url = ImageUtil.compressImage(originalPath,80);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return url;
			}
			@Override
			protected void onPostExecute(String url) {
				System.out.println("originalUrl :"+url);
				// List and thumbnail are updated together here, which keeps pictureChild matching
				// what is on screen.
				pictureChild.add(url);
				addSelectedImage(url);
				hideProgressDialog();
			}
		});
	}
	
	// 表情
		private void initFaceContainer(){
	        // The tag of a tapped grid cell is either "delete_expression" or the name of a public
	        // static field of SmileUtils. That field's string value goes through getSmiledText and
	        // is appended to the body.
	        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	String filename = (String) view.getTag();
	            	try {
	            		if(!"delete_expression".equals(filename)){
	            			Class<?> clz = Class.forName("com.talnetra.renrenxinli.utils.SmileUtils");
	            			Field field = clz.getField(filename);
	            			
	            			contentEditText.append(SmileUtils.getSmiledText(getActivity(), (String)field.get(null)));
	            		}else {
	            			if (!TextUtils.isEmpty(contentEditText.getText())) {
	            				
	            				// Delete works on the text before the cursor. If the piece from
	            				// the last "[" up to the cursor is a SmileUtils key, the whole
	            				// emoticon is removed; otherwise one character is. For "hi[smile]"
	            				// with the cursor at 9, the last "[" is at 2, so indexes 2–9 go if
	            				// "[smile]" is a key. At cursor 0, nothing is deleted.
	            				int selectionStart = contentEditText.getSelectionStart();
	            				if (selectionStart > 0) {
	            					String body =contentEditText.getText().toString().substring(0, selectionStart);
	            					int tempStart = body.lastIndexOf("[");
	            					if (tempStart != -1) {
	            						CharSequence cs = body.substring(tempStart, selectionStart);
	            						if(SmileUtils.containsKey(cs.toString())){
	                                        contentEditText.getEditableText().delete(tempStart, selectionStart);
	            						}else{
	                                        contentEditText.getEditableText().delete(selectionStart-1, selectionStart);
	                                    }
	            					}else{
	            						contentEditText.getEditableText().delete(selectionStart-1, selectionStart);
	            					}
	            				}
							}	
	            		}
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	        };
	      
	        List<String> reslist;
	        
	        // Both pages are built from the same list of 35 resources, with page numbers 1 and 2
	        // passed to the grid builder.
	        reslist = SmileUtils.getExpressionRes(35);
	        List<View> views = new ArrayList<View>();
	        View gv1 = SmileUtils.getGridChildView(getActivity(),onItemClickListener,reslist,1);
	        views.add(gv1);
	        View gv2 = SmileUtils.getGridChildView(getActivity(),onItemClickListener,reslist,2);
	        views.add(gv2);
	        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
			
	        insigniaButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the panel was showing, it is hidden and the keyboard is raised; otherwise
					// the panel appears and the keyboard is closed, so the two never cover the
					// input together.
					boolean showed = emotionContainer.isShown();
					emotionContainer.setVisibility( showed ? View.GONE :View.VISIBLE);
					if(showed) {	// 自动弹出键盘
						PhoneUtil.showInputMethod(getActivity(), contentEditText);
					}else {	// 自动封闭键盘
						PhoneUtil.hideInputMethod(getActivity());
					}
				}
			});
		}
}
