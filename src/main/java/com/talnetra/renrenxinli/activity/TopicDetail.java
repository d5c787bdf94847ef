/*
 * Shows one discussion thread with its replies, and lets the user reply, report, delete the thread
 * and play its audio. onCreate reads the thread id from the intent and builds the header view and
 * the list adapter. loadTopicDetail then fetches the thread, fills the header and chains into
 * loadTopicDetailReplies, which attaches the audio player and fills the expandable list: groups
 * are replies and children are sub-replies. New replies go through submitComment, from the bottom
 * input box or from a popup on a reply. Playback is a small state machine held in control and
 * isPrepared, driven by taps and by broadcasts; threadItem stays null until the first load
 * succeeds.
 */
package com.talnetra.renrenxinli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.ExpressionPagerAdapter;
import com.talnetra.renrenxinli.adapter.TopicDetailsCommentsAdapter;
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;
import com.talnetra.renrenxinli.domain.ChumCircleThreadReplyItem;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.AudioPlayer;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.SmileUtils;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.ImageUtil;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

public class TopicDetail extends Base {

	/**
	 * Page size for the reply request; replyPage is never changed in this class, so one request
	 * for page 1 fetches up to 1000 replies.
	 */
	private static final int LIMIT = 1000;
	
	private String tid;
	/**
	 * Optional reply id from the intent; when present, the list scrolls to the group holding it
	 * once the replies load.
	 */
	private String child_id;
	/**
	 * Caller's list position, sent as "indexItem" and -1 when absent; it is returned on a
	 * successful delete so the caller can drop that row.
	 */
	private int selectItem;
	private ChumCircleThreadItem threadItem;
	private TopicDetailsCommentsAdapter commentsAdapter;
	private ExpandableListView commentView;
	private EditText reviewContent;
	private TextView reviewSubmit;
	
	private ImageView avatar;
	private TextView name;
	private TextView time;
	private TextView replyCount;
	private TextView title;
	private LinearLayout pictureView;
	
	/**
	 * Handed to AudioPlayer, which calls it with the playback time text in t[0] for the header's
	 * audioTime label.
	 */
	private Callback timeCallBack;

	private LinearLayout audioView;
	private ImageView audioButton;
	private ProgressBar audioBar;
	private TextView audioTime;
	private String audioUrl;
	private TextView content;

	private int replyPage = 1;
	/**
	 * Playback state read and changed by audioControl, the audio receiver and onStop; it starts at
	 * init, so the first tap prepares the audio.
	 */
	private AudioTool control =  AudioTool.init;
	private AudioPlayer audioPlayer;
	private AudioBroadcastReceiver audioBroadcastReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topic_detail);
		
		// Thread id used by every network request here; it is not checked for null.
		tid = getIntent().getStringExtra("tid");
		child_id = getIntent().getStringExtra("child_id");
		
		selectItem = getIntent().getIntExtra("indexItem", -1);
		
		timeCallBack = new Callback() {
			@Override
			public void call(Object[] t) {
				Object value = t[0];
				audioTime.setText((String)value);
				System.out.println("time text :" + (String)value);
			}
		};
		
		 this.initBack(buttonListener);
		 this.initTitle(R.string.topic_detail);
		 this.setTopRightIcon(R.drawable.top_more_icon, buttonListener);

		commentView = (ExpandableListView) this.findViewById(R.id.post_detail_comment_view);
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		commentView.addHeaderView(headerView());

		reviewContent = (EditText) this.findViewById(R.id.post_detail_review_content);
		reviewSubmit = (TextView) this.findViewById(R.id.post_detail_review_submit);
		
		commentsAdapter = new TopicDetailsCommentsAdapter(TopicDetail.this, getImageLoader());
		commentView.setAdapter(commentsAdapter);
		
		commentsAdapter.setGroupAvatarListener(groupAvatarListener);
		commentsAdapter.setChildAvatarListener(childAvatarListener);
		commentsAdapter.setGroupLongListener(groupLongListener);
		commentsAdapter.setChildLongListener(childLongListener);
		commentsAdapter.setReplyListener(replyListener);

		// The same listener serves this submit button and the per-reply reply buttons in the
		// adapter; onClick tells them apart by view id.
		reviewSubmit.setOnClickListener(replyListener);
		
		// Runs after the header and adapter exist, because its callbacks write into both.
		this.loadTopicDetail();
		
		initFaceContainer();
		
		// Registers the audio receiver; onDestroy unregisters it.
		initReceiver();
	}
	
	/**
	 * Inflates the thread header, keeps references to its views for the loaders to fill, and
	 * routes audio and avatar taps to buttonListener.
	 */
	private View headerView() {
		View view = LayoutInflater.from(this).inflate(R.layout.topic_detail_header_view, null);
		
		avatar = (ImageView) view.findViewById(R.id.contact_person_avatar);
		name =  (TextView) view.findViewById(R.id.topic_user_name);
		time =  (TextView) view.findViewById(R.id.topic_release_time);
		replyCount = (TextView) view.findViewById(R.id.topic_msg_count);
		
		title = (TextView) view.findViewById(R.id.title);
		audioView = (LinearLayout) view.findViewById(R.id.audio_view);
		
		audioButton = (ImageView) view.findViewById(R.id.audio_button);
		audioBar = (ProgressBar) view.findViewById(R.id.audio_bar);
		audioTime = (TextView) view.findViewById(R.id.audio_time);
		
		content = (TextView) view.findViewById(R.id.content);
		pictureView = (LinearLayout) view.findViewById(R.id.post_detail_picture_view);
		
		audioButton.setOnClickListener(buttonListener);
		avatar.setOnClickListener(buttonListener);
		
		return view;
	}
	
	private void initFaceContainer() {
		AdapterView.OnItemClickListener emotionItemClick = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> viewGroup, View view, int position, long id) {
				String filename = (String) view.getTag();
				try {
					// Each grid cell's tag is either the delete marker or the name of a static
					// field in SmileUtils.
					if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.talnetra.renrenxinli.utils.SmileUtils");
						// Reflection reads the static String field named by the tag; an unknown
						// name throws and is only printed by the catch below.
						Field field = clz.getField(filename);
						reviewContent.append(SmileUtils.getSmiledText(getActivity(), (String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(reviewContent.getText())) {

							int selectionStart = reviewContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String tempStr = reviewContent.getText().toString().substring(0, selectionStart);
								// For example, with "ab[xy]" before the cursor (cursor 6), i is 2;
								// if "[xy]" is a SmileUtils key, characters 2 to 6 are deleted as
								// one emoticon, otherwise only the last character goes.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										reviewContent.getEditableText().delete(i, selectionStart);
									else
										reviewContent.getEditableText().delete(selectionStart - 1, selectionStart);
								} else {
									reviewContent.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		// Builds two grid pages, numbered 1 and 2, from one resource list and shows them in the
		// vPager.
		List<String> reslist = SmileUtils.getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = SmileUtils.getGridChildView(getActivity(), emotionItemClick, reslist, 1);
		views.add(gv1);
		View gv2 = SmileUtils.getGridChildView(getActivity(), emotionItemClick, reslist, 2);
		views.add(gv2);

		ViewPager expressionViewpager = (ViewPager) this.findViewById(R.id.vPager);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		
		final View emotionContainer = this.findViewById(R.id.face_container);
		View emotionButton = this.findViewById(R.id.reply_button_emotion);
		
		emotionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the emoticon panel; submitComment hides it again after a successful
				// post.
				emotionContainer.setVisibility(emotionContainer.isShown() ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void loadTopicDetail() {

		// The progress dialog shown here stays open on success, because loadTopicDetailReplies is
		// chained with false and hides it when the replies arrive.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ChumCircleThreadItem>>() {

			@Override
			protected void onPreExecute() {
				TopicDetail.this.showProgressDialog();
			}

			@Override
			protected Result<ChumCircleThreadItem> doInBackground(Object... params) {
				return NetAccess.chumCircleThreadInfo(tid);
			}

			@Override
			protected void onPostExecute(Result<ChumCircleThreadItem> result) {
				if (result.isDataSuccess()) {
					threadItem = result.getData();
					
					// The gender placeholder is set first, so anonymous posters, or posters
					// without an avatar URL, still get an image.
					avatar.setImageResource(UserUtils.isMale(threadItem.getUser_sex()) ? R.drawable.male_default_avatar : R.drawable.female_default_avatar);
					if(threadItem.isAnonymous()) {
						name.setText("匿名");
					} else {
						if (!StringUtils.isEmpty(threadItem.getUser_avatar())) {
							CommonTool.roundPicture(getImageLoader(), avatar, threadItem.getUser_avatar(), null);
						}
						name.setText(threadItem.getUser_name());
					}
					
					// last_dateline is parsed as seconds and turned into milliseconds:
					// "1500000000" becomes 1500000000000. The 1000l literal keeps the product in
					// long; a non-numeric value throws NumberFormatException.
					time.setText(TimeUtil.timeLongToStr(1000l * Integer.valueOf(threadItem.getLast_dateline())));
					replyCount.setText(threadItem.getReply_total());
					title.setText(threadItem.getTitle());
					content.setText(SmileUtils.getSmiledText(TopicDetail.this, threadItem.getContent()));
					
					// Cleared before adding, so a repeated load does not duplicate the photos.
					pictureView.removeAllViews();
					for(int i = 0; i < threadItem.getPhotos().size(); i++) {
						pictureView.addView(pictureItemView(i, threadItem));
					}
					
					commentsAdapter.setTopic(threadItem);
					loadTopicDetailReplies(false);
				} else {
					TopicDetail.this.hideProgressDialog();
					TopicDetail.this.showToast(result.getMsg());
				}
			}
		});
	}

	private void loadTopicDetailReplies(final boolean showProgressDialog) {

		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<ChumCircleThreadReplyItem>>>() {

			@Override
			protected void onPreExecute() {
				if (showProgressDialog) {
					TopicDetail.this.showProgressDialog();
				}
			}

			@Override
			protected Result<List<ChumCircleThreadReplyItem>> doInBackground(Object... params) {
				// Replies are requested only after the thread succeeds, so threadItem is set when
				// this task completes.
				return NetAccess.chumCircleThreadReplyList(tid, replyPage, LIMIT);
			}

			@Override
			protected void onPostExecute(Result<List<ChumCircleThreadReplyItem>> result) {
				// Closes the dialog opened by loadTopicDetail or by this task, whether or not the
				// request succeeded.
				TopicDetail.this.hideProgressDialog();
				// The audio player is attached here, even when the reply request fails; with no
				// audio the view keeps its layout visibility and audioPlayer stays null.
				if(threadItem.getAudio() != null) {
					audioView.setVisibility(View.VISIBLE);
					
					audioUrl = threadItem.getAudio().getFile_path();
					audioPlayer = new AudioPlayer(TopicDetail.this, audioBar, audioUrl, timeCallBack);
				}
				
				if (result.isDataSuccess()) {
					List<ChumCircleThreadReplyItem> data = result.getData();
					
					// addItems appends to whatever the adapter already holds;
					// initExpandableListView then sets each group's expansion.
					commentsAdapter.addItems(data);
					initExpandableListView();
				} else {
					TopicDetail.this.showToast(result.getMsg());
				}
			}
		});
	}
	
	/**
	 * Long-press menu on a reply: reporting needs a login and is refused when the reply is the
	 * user's own.
	 */
	private void reportComment(final ChumCircleThreadReplyItem item) {
		DialogUtil.dialogMoreButtons(this, Config.initTopicReport(), new Callback<DialogButtonItem>() {
			@Override
			public void call(DialogButtonItem... values) {
				DialogButtonItem dialogItem = values[0];
				
				switch (dialogItem.getRid()) {
				case R.string.report:
					if (UserUtils.loginStatus()) {
						if (UserUtils.loginUserId().equals(item.getUid())) {
							TopicDetail.this.showToast("自己不能举报自己!");
						} else {
							Intent reportIntent = new Intent(TopicDetail.this, ReportActivity.class);
							reportIntent.putExtra("uid", item.getUid());
							startActivity(reportIntent);
						}
					} else {
						startActivity(new Intent(TopicDetail.this, Login.class));
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void submitComment(final ChumCircleThreadReplyItem item, final String value) {
		// A null item makes a top-level reply with parent id "0"; otherwise the new reply goes
		// under the given reply's id.
		final String _id = item == null ? "0" : String.valueOf(item.getId());
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ChumCircleThreadReplyItem>>() {
					@Override
					protected void onPreExecute() {
						TopicDetail.this.showProgressDialog(R.string.submiting, true, null);
					}

					@Override
					protected Result<ChumCircleThreadReplyItem> doInBackground(Object... params) {
						return NetAccess.chumCircleThreadReply(tid, _id, UserUtils.loginUserId(), value);
					}

					@Override
					protected void onPostExecute(Result<ChumCircleThreadReplyItem> result) {
						TopicDetail.this.hideProgressDialog();
						if (result.isDataSuccess()) {
							TopicDetail.this.findViewById(R.id.face_container).setVisibility(View.GONE);
							// A top-level reply came from the bottom box, so only that box is
							// cleared; nested replies come from the popup.
							if ("0".equals(_id)) {
								commentsAdapter.addItem(result.getData());
								reviewContent.setText("");
							} else {
								// insert new, and expand list tree
								int i = commentsAdapter.addChildItem(item, result.getData());
								// addChildItem returns the group index the child was added to, and
								// that group is expanded to show it.
								commentView.expandGroup(i);
							}
						} else {
							TopicDetail.this.showToast(result.getMsg());
						}
					}

				});
	}
	
	/**
	 * Anonymous replies open nothing; a non-empty user_is_master opens the advisory page,
	 * otherwise the user's profile.
	 */
	private View.OnClickListener groupAvatarListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ChumCircleThreadReplyItem group = (ChumCircleThreadReplyItem) view.getTag();
			if(!group.isAnonymous()) {
				if(!StringUtils.isEmpty(group.getUser_is_master())) {
					UserUtils.toMarriageAdvisory(TopicDetail.this, group.getUid());
				} else {
					UserUtils.toProfile(TopicDetail.this, group.getUid(), group.getUsername());
				}
			}
		}
	};

	private View.OnClickListener childAvatarListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			ChumCircleThreadReplyItem group = (ChumCircleThreadReplyItem) view.getTag();
			if(!group.isAnonymous()) {
				if(!StringUtils.isEmpty(group.getUser_is_master())) {
					UserUtils.toMarriageAdvisory(TopicDetail.this, group.getUid());
				} else {
					UserUtils.toProfile(TopicDetail.this, group.getUid(), group.getUsername());
				}
			}
		}
	};
	
	private View.OnLongClickListener groupLongListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			ChumCircleThreadReplyItem item = (ChumCircleThreadReplyItem) v.getTag();
			
			reportComment(item);
			
			// Returning false leaves the long click unconsumed, so the view may also get its
			// normal click on release.
			return false;
		}
	};
	
	private View.OnLongClickListener childLongListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			ChumCircleThreadReplyItem item = (ChumCircleThreadReplyItem) v.getTag();
			
			reportComment(item);
			
			return false;
		}
	};
	
	private View.OnClickListener replyListener = new OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The submit button posts a top-level reply; any other view is a reply button whose
			// tag holds the reply being answered.
			if (R.id.post_detail_review_submit == view.getId()) {
				String content = reviewContent.getText().toString();
				if (StringUtils.isEmpty(content)) {
					TopicDetail.this.showToast("请输入主题评论内容!");
					return;
				} else {
					
					// Without a login the text stays in the box and the login screen opens;
					// nothing is sent.
					if(!UserUtils.loginStatus()) {
						TopicDetail.this.startActivity(new Intent(TopicDetail.this, Login.class));
					} else {
						submitComment(null, content);
					}
				}
			} else {
				// The popup collects the text, and the login check happens only after the user
				// confirms it.
				CommonTool.showReply(TopicDetail.this, view, "请输入内容", true, new Callback<String>() {

					@Override
					public void call(String... values) {
						if(!UserUtils.loginStatus()) {
							TopicDetail.this.startActivity(new Intent(TopicDetail.this, Login.class));
						} else {
							submitComment((ChumCircleThreadReplyItem) view.getTag(), values[0]);
						}
					}
				});
			}
		}
	};
	
	private View.OnClickListener buttonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.top_back_view:
				TopicDetail.this.finish();
				break;

			case R.id.top_right_view:
				// Until the thread has loaded there is no threadItem and the menu does not open.
				if (threadItem == null) {
					break;
				}
				// The menu's entries depend on whether the logged-in user wrote the thread;
				// getUid() must be non-null here.
				DialogUtil.dialogMoreButtons(TopicDetail.this, Config.initTopicMoreData(threadItem.getUid().equals(UserUtils.loginUserId())), new Callback<DialogButtonItem>() {

					@Override
					public void call(DialogButtonItem... values) {
						DialogButtonItem dialogItem = values[0];

						switch (dialogItem.getRid()) {
						case R.string.share: // 分享
							TopicDetail.this.showToast("建设中...敬请期待!");
							break;

						case R.string.report:
							if (UserUtils.loginStatus()) {

								if (UserUtils.loginUserId().equals(threadItem.getUid())) {
									TopicDetail.this.showToast("自己不能举报自己!");
								} else {
									Intent reportIntent = new Intent(TopicDetail.this, ReportActivity.class);
									reportIntent.putExtra("uid", threadItem.getUid());
									startActivity(reportIntent);
								}
							} else {
								startActivity(new Intent(TopicDetail.this, Login.class));
							}
							break;

						case R.string.delete:// 删除主题
							if (UserUtils.loginStatus()) {
								InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
									@Override
									protected void onPreExecute() {
										TopicDetail.this.showProgressDialog();
									}

									@Override
									protected Result doInBackground(Object... params) {
										// The delete request sends the thread's mid, the current
										// user and the thread id.
										return NetAccess.chumCircleThreadDelete(threadItem.getMid(), UserUtils.loginUserId(), String.valueOf(threadItem.getId()));
									}

									@Override
									protected void onPostExecute(Result result) {
										TopicDetail.this.hideProgressDialog();

										TopicDetail.this.showToast(result.getMsg());
										// Only a successful delete sets the TOPIC_DELETE result
										// with selectItem; the toast shows the server message
										// either way.
										if (result.isSuccess()) {
											Intent data = new Intent();
											data.putExtra("selectItem", selectItem);
											TopicDetail.this.setResult(Constants.TOPIC_DELETE, data);
										}
										// The screen closes after any delete response, successful
										// or not.
										TopicDetail.this.finish();
									}
								});
							} else {
								TopicDetail.this.startActivity(new Intent(TopicDetail.this, Login.class));
							}
							break;

						default:
							break;
						}
					}
				});
				break;
			case R.id.contact_person_avatar:
				// The header avatar uses UserUtils.isMaster and opens toUserInfo, unlike the reply
				// avatars, which test for an empty string.
				if(threadItem != null && !threadItem.isAnonymous()) {
					if(UserUtils.isMaster(threadItem.getUser_is_master())) {
						UserUtils.toUserInfo(TopicDetail.this, threadItem.getUid());
					} else {
						UserUtils.toProfile(TopicDetail.this, threadItem.getUid(), threadItem.getUser_name());
					}
				}
				break;
			case R.id.audio_button:
				audioControl();
				break;
			}
		}
	};
	
	/**
	 * Set by the AUDIO_PREPARED broadcast; until then taps cannot pause or resume.
	 */
	private boolean isPrepared = false;
	
    /**
     * Taps move through init → player ⇄ pause; AUDIO_COMPLETION sets init again, so the next tap
     * prepares the audio from the start.
     */
    private void audioControl() {
		switch (control) {
		case player:
			if (isPrepared) {
				control = AudioTool.pause;
				audioPlayer.pause();
				audioButton.setImageResource(R.drawable.audio_start_selector);
			}
			break;
		case pause:
			if (isPrepared) {
				control = AudioTool.player;
				audioPlayer.play();
				audioButton.setImageResource(R.drawable.audio_stop_selector);
			}
			break;
		// Clears isPrepared before initPlay, so pause and resume wait for a fresh prepared
		// broadcast. audioPlayer must exist here; it is created only for threads with audio.
		case init:
			isPrepared = false;
			control = AudioTool.player;
			audioPlayer.initPlay();
			audioButton.setImageResource(R.drawable.audio_stop_selector);
			break;
		default:
			break;
		}
	}
	
	enum AudioTool {
		init, player, pause;
	}
	
	/**
	 * 图片子项点击事件
	 */
	private class pictureItemListener implements OnClickListener {
		private int index;

		/**
		 * Index into threadItem's photo list that the slide screen opens at.
		 */
		public pictureItemListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TopicDetail.this, PictureSlideActivity.class);
			intent.putExtra("photos", threadItem.getPhotos());
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}
	
	/**
	 * Wraps one photo in a FrameLayout with 3px vertical padding. dispatchKeyEvent later looks up
	 * R.id.image_view inside each wrapper, so that id must stay in single_image_view.
	 */
	private View pictureItemView(int i, ChumCircleThreadItem info) {
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setPadding(0, 3, 0, 3);
		
		View view = getLayoutInflater().inflate(R.layout.single_image_view, null);
		ImageView picture = (ImageView) view.findViewById(R.id.image_view);
		String imgUrl = info.getPhotos().get(i).getImg();
		int width = initScreenW();
		initScreenH();
		
		view.setTag(info);
		view.setOnClickListener(new pictureItemListener(i));
		
		imageLoader.displayImage(imgUrl, picture, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The loaded bitmap is rescaled to the screen width before display.
				Bitmap resizeBitmap = ImageUtil.getBitmapByScaleWidth(loadedImage, width);
				((ImageView) view).setImageBitmap(resizeBitmap);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

		});
		
		frameLayout.addView(view);
		return frameLayout;
	}
	
	private OnGroupClickListener groupClickListener = new OnGroupClickListener() {
		@Override
		 public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes group clicks, so tapping a reply never collapses or expands
			// it; initExpandableListView and submitComment control expansion.
			return true;
		}
	};
	
	private OnChildClickListener childClickListener = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Child clicks are not consumed and keep the list's default handling.
			return false;
		}
	};
	
	private void initExpandableListView() {
		// Groups with a sub-reply list are expanded and the rest collapsed, matching the data
		// after each load.
		for (int i = 0; i < commentsAdapter.getGroupCount(); i++) {
			ChumCircleThreadReplyItem group = commentsAdapter.getGroup(i);
			if (group.getSub_reply() != null) {
				commentView.expandGroup(i);
			} else {
				commentView.collapseGroup(i);
			}
		}

		commentView.setOnGroupClickListener(groupClickListener);
		commentView.setOnChildClickListener(childClickListener);
		if (!StringUtils.isEmpty(child_id)) {
			// The group index found for child_id is packed and then turned into a flat list
			// position for both scrolling and selection; -1 skips this.
			int positionPost = commentsAdapter.positionPost(child_id);
			if (positionPost != -1 && positionPost > -1) {
				commentView.smoothScrollToPosition(commentView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(positionPost)));
				commentView.setSelection(commentView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(positionPost)));
				commentView.clearFocus();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println("dispatchKeyEvent " + event.getKeyCode() + "|" + event.getAction());
		// Back is handled on key down: each photo's bitmap is recycled and its views hidden before
		// the screen closes.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				
				int viewCount = pictureView.getChildCount();
				for(int i = 0; i < viewCount; i++) {
					View childView = pictureView.getChildAt(i);
					ImageView image = (ImageView) childView.findViewById(R.id.image_view);
					
					// The cast assumes every photo view holds a BitmapDrawable once loaded; a
					// photo that has not loaded yet has no drawable and is skipped.
					BitmapDrawable bmpDraw = (BitmapDrawable) image.getDrawable();  
					if(bmpDraw != null) {
						Bitmap bmp = bmpDraw .getBitmap();  
						if (!bmp.isRecycled()) {  
							bmp.recycle();  
						}  
					}
					
					image.setImageBitmap(null);
					
					image.setVisibility(View.GONE);
					childView.setVisibility(View.GONE);
					
				}
				
				this.finish();
				// Returning true stops the default back handling, since finish() has already been
				// called.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void initReceiver() {
		audioBroadcastReceiver = new AudioBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talnetra.yaoji.AUDIO_PREPARED");
		intentFilter.addAction("com.talnetra.yaoji.AUDIO_COMPLETION");
		intentFilter.setPriority(949);
		registerReceiver(audioBroadcastReceiver, intentFilter);
	}
	
	private class AudioBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Completion resets the state to init and shows the start icon; prepared only sets
			// isPrepared and leaves the icon alone.
			if("com.talnetra.yaoji.AUDIO_COMPLETION".equals(action)) {
				control = AudioTool.init;
				audioButton.setImageResource(R.drawable.audio_start_selector);
			} else if("com.talnetra.yaoji.AUDIO_PREPARED".equals(action)) {
				isPrepared = true;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(audioBroadcastReceiver);
		// audioPlayer exists only when the thread has audio and the replies have loaded.
		if (audioPlayer != null) {
			audioPlayer.releaseMedia();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Playback not started, or played to its end (init), is left alone, so the next tap
			// still starts it.
			if(audioPlayer != null && control != AudioTool.init){
				// Forcing player makes audioControl take its pause branch and show the start icon;
				// if the audio is not yet prepared that branch does nothing, and control stays
				// player.
				control = AudioTool.player;
				audioControl();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
