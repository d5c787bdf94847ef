/*
 * Shows one event whose id comes from the launching intent, loads its detail on a background task
 * and then fills the text fields, the reply list, the photo strip and the grid of member avatars.
 * The sisterDateItem field is null until that load succeeds, and every handler that reads it is
 * either guarded by a null check or only reachable after the load. A shared click listener sends
 * back, the more menu, join or quit, collect and reply actions to methods that each run their own
 * AsyncTask through InternetUtil.startMyTask. On success they change the cached item in place and
 * redraw the affected views; delete, join and quit also broadcast the item. The emotion panel
 * builds smiley text by reading public static String fields of SmileUtils by name through
 * reflection.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.ExpressionPagerAdapter;
import com.talnetra.renrenxinli.adapter.SingleImageAdapter;
import com.talnetra.renrenxinli.adapter.SistersDetailAdapter;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.domain.SisterDateItem;
import com.talnetra.renrenxinli.domain.SisterReply;
import com.talnetra.renrenxinli.domain.User;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.SmileUtils;
import com.talnetra.renrenxinli.utils.UserUtils;
import com.talnetra.renrenxinli.widget.ExpandGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.ui.NoScrollListView;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;
import me.joesupper.core.util.ViewUtil;

/**
 * Screen helpers such as initBack, initTitle, showProgressDialog, showToast and getImageLoader
 * come from Base.
 */
public class SistersDetail extends Base {

    /**
     * Event id read from the "id" intent extra; 0 is the default when the extra is absent.
     */
    private int id;
    private SistersDetailAdapter adapter;
    private NoScrollListView scrollListView;
    private EditText reviewContent;
    private LinearLayout avatarView;
    private TextView joinCount;
    private TextView time, startTime;
    private TextView attentionCount;
    private TextView join,reviewSubmit;
    /**
     * Loaded event detail, null until loadSisterDetail succeeds. Join, quit, collect and reply
     * mutate it in place so counters and flags stay in step with the views without a reload.
     */
    private SisterDateItem sisterDateItem;
    private LinearLayout pictureView;
    private TextView desc;
    private TextView address;
    private TextView payType;
    private TextView replyTotal;
    private TextView join_total;

    /**
     * The view tag must be the SisterReply placed there by the adapter. A non-empty user_is_master
     * value opens the advisory page for that uid, otherwise the user's profile.
     */
    private View.OnClickListener avatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SisterReply item = (SisterReply) view.getTag();
            if (!StringUtils.isEmpty(item.getUser_is_master()))
            {
                UserUtils.toMarriageAdvisory(SistersDetail.this, item.getUid());
            } else
            {
                UserUtils.toProfile(SistersDetail.this, item.getUid(), item.getUsername());
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sisters_detail);

        id = getIntent().getIntExtra("id", 0);

        // finish() only asks the platform to close the activity, so the rest of onCreate still
        // runs after it, including the detail load with id 0.
        if (id == 0)
        {
            finish();
        }

        initBack(buttonListener);
        initTitle(R.string.sisters);
        setTopRightIcon(R.drawable.top_more_icon, buttonListener);


        joinCount = (TextView) findViewById(R.id.sisters_detail_join_count);
        time = (TextView) findViewById(R.id.time);
        startTime=(TextView)findViewById(R.id.startTime);
        attentionCount = (TextView) findViewById(R.id.sisters_detail_attention_count);
        join = (TextView) findViewById(R.id.sisters_detail_join);
        join_total=(TextView)findViewById(R.id.join_total);
        replyTotal=(TextView) findViewById(R.id.replyTotal);
        address=(TextView) findViewById(R.id.address);
        payType=(TextView)findViewById(R.id.payType);
        desc=(TextView)findViewById(R.id.desc);
        reviewSubmit = (TextView) findViewById(R.id.reply_button_send);
        reviewContent = (EditText) findViewById(R.id.reply_edit_text);
        pictureView = (LinearLayout) findViewById(R.id.sisters_detail_picture_view);
        avatarView = (LinearLayout) findViewById(R.id.sisters_detail_avatar_view);
        scrollListView = (NoScrollListView) findViewById(R.id.sisters_detail_list);
        scrollListView.setExpanded(true);
        adapter = new SistersDetailAdapter(this, getImageLoader());
        // The avatar listener is handed to the adapter before any replies are added, so every row
        // it builds can use it.
        adapter.setAvatarListener(avatarListener);
        scrollListView.setAdapter(adapter);

        // The load starts before the button listeners are attached. The listeners check
        // sisterDateItem for null, so early taps are ignored rather than failing.
        loadSisterDetail();


        join.setOnClickListener(buttonListener);
        reviewSubmit.setOnClickListener(buttonListener);
        attentionCount.setOnClickListener(buttonListener);
        initFaceContainer();
        uiToTop();
    }

    /**
     * init emotion face ui
     */
    private void initFaceContainer()
    {
        AdapterView.OnItemClickListener emotionItemClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Each cell in the expression grid carries its resource name as the tag; the
                // special name "delete_expression" marks the backspace cell.
                String filename = (String) view.getTag();
                try {


                    // Any other name is taken as a field of SmileUtils. getField finds only public
                    // fields and get(null) only works for static ones. A missing field throws, and
                    // the exception is caught below and printed, leaving the text unchanged.
                    if (!"delete_expression".equals(filename)) {


                        Class<?> clz = Class.forName("com.talnetra.renrenxinli.utils.SmileUtils");
                        Field field = clz.getField(filename);

                        reviewContent.append(SmileUtils.getSmiledText(
                                getActivity(), (String) field.get(null)));



                    } else {
                        // Backspace removes either a whole emoticon token or one character before
                        // the cursor. Example: text "ab[xyz" with the cursor at 6 gives tempStr
                        // "ab[xyz" and i = 2. If SmileUtils.containsKey("[xyz") is true,
                        // characters 2 to 6 are deleted; otherwise only the character at 5 goes.
                        if (!TextUtils.isEmpty(reviewContent.getText())) {

                            int selectionStart = reviewContent.getSelectionStart();
                            // With the cursor at 0 there is nothing before it to delete, so
                            // nothing happens.
                            if (selectionStart > 0) {
                                String body = reviewContent.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i,
                                            selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        reviewContent.getEditableText()
                                                .delete(i,
                                                        selectionStart);
                                    else
                                        reviewContent.getEditableText()
                                                .delete(selectionStart - 1,
                                                        selectionStart);
                                } else {
                                    // No "[" before the cursor means the text cannot end in an
                                    // emoticon token, so a single character is removed.
                                    reviewContent.getEditableText()
                                            .delete(selectionStart - 1,
                                                    selectionStart);
                                }
                            }


                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // Both pages receive the same list of 35 names plus a page number; SmileUtils decides
        // which cells each page shows.
        List<String> reslist = SmileUtils.getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = SmileUtils.getGridChildView(getActivity(), emotionItemClick, reslist, 1);
        views.add(gv1);
        View gv2 = SmileUtils.getGridChildView(getActivity(), emotionItemClick, reslist, 2);
        views.add(gv2);
        ViewPager expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));


        final View emotionContainer = findViewById(R.id.face_container);
        findViewById(R.id.reply_button_emotion).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown is also false when an ancestor is hidden, so in that case a tap makes
                // the panel visible.
                emotionContainer.setVisibility(emotionContainer.isShown() ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void loadSisterDetail()
    {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<SisterDateItem>>() {
            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before the network call, so the progress
                // dialog is up while the request is in flight.
                showProgressDialog();
            }

            @Override
            protected Result<SisterDateItem> doInBackground(Object... params) {
                // NetAccess.sisterDetail runs off the UI thread; only onPostExecute touches views.
                return NetAccess.sisterDetail(id);
            }

            @Override
            protected void onPostExecute(Result<SisterDateItem> sisterDateItemResult) {
                hideProgressDialog();
                // On failure the dialog is hidden and nothing else happens. sisterDateItem stays
                // null, so the guarded actions remain inert and no error is shown.
                if (sisterDateItemResult.isDataSuccess())
                {
                    sisterDateItem = sisterDateItemResult.getData();

                    joinCount.setText(sisterDateItem.getJoined_total() + "人参加");
                    // The value is multiplied by the long 1000l, so the product is computed as a
                    // long and cannot overflow int. Example: 1,500,000,000 becomes
                    // 1,500,000,000,000 before it is passed to TimeUtil.timeLongToStr.
                    time.setText(TimeUtil.timeLongToStr(Integer.valueOf(sisterDateItem.getDateline()) * 1000l));
                    startTime.setText(String.format("时间:%s", TimeUtil.timeLongToStr(Integer.valueOf(sisterDateItem.getStart_time()) * 1000l)));
                    attentionCount.setText(sisterDateItem.getCollect_total() + "");
                    join_total.setText(String.format("已报名(%s)", sisterDateItem.getJoined_total()));
                    replyTotal.setText(String.format("评论(%s人)", sisterDateItem.getReply_total()));
                    address.setText(String.format("地点:%s", sisterDateItem.getAddr()));
                    payType.setText(String.format("费用:%s", sisterDateItem.getPay_type()));
                    desc.setText(String.format("简介:%s", sisterDateItem.getDetail_desc()));
                    // The attention count is drawn highlighted when the viewer has already
                    // collected the event; doCollect keeps this in step.
                    ViewUtil.viewHighlighted(attentionCount, false, sisterDateItem.isCollect());

                    ArrayList<SisterReply> sisterReplies = sisterDateItem.getReply_list();
                    // Replies are appended to the adapter, which backs a list that setExpanded
                    // lets show every row inside the page.
                    adapter.add(sisterReplies);

                    ArrayList<Photo> photos = sisterDateItem.getPhotos();
                    // Each photo becomes a thumbnail tagged with its position, so a tap opens the
                    // slideshow at that picture. With no photos the whole strip is hidden.
                    if (!(photos == null || photos.isEmpty()))
                    {
                        int photosSize = photos.size();

                        for (int i = 0; i < photosSize; i += 1)
                        {
                            Photo photo = photos.get(i);
                            addSelectedImage(photo.getImg(), i);
                        }
                    } else
                    {
                        pictureView.setVisibility(View.GONE);
                    }


                    // Avatars and the join button state are built only here because both read
                    // sisterDateItem, which now exists.
                    loadMembersAvatar();

                }
            }
        });
    }

    /**
     * 加载活动参与者的头像
     */
    private void loadMembersAvatar()
    {
        // The join button is highlighted only when the event is neither expired nor joined. The
        // label checks expiry first, so an expired event the viewer joined shows the expired text.
        ViewUtil.viewHighlighted(join, false, (!sisterDateItem.isExpired() && !sisterDateItem.isJoined()));
        join.setText(sisterDateItem.isExpired() ? "已过期" : sisterDateItem.isJoined() ? "取消报名" : "我要报名");

        ArrayList<User> users = sisterDateItem.getMembers_list();
        // Each member becomes a Photo carrying an avatar path built from the uid, the uid, the
        // name, and the master marker only when UserUtils.isMaster accepts it, otherwise null.
        ArrayList<Photo> avatars = new ArrayList<>();
        for (User user : users)
        {
            avatars.add(new Photo(com.talnetra.renrenxinli.utils.CommonTool.userAvatar(user.getUid()),user.getUid(), user.getUser_name(), UserUtils.isMaster(user.getUser_is_master()) ? user.getUser_is_master() : null));
        }

        // Old children are removed first, so repeated calls after join or quit replace the grid
        // instead of stacking a second one.
        avatarView.removeAllViews();
        avatarView.addView(getPictureGridView(avatars));
    }

    /**
     * One listener serves every clickable control and dispatches on the view id.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_back_view:
                    finish();
                    break;

                case R.id.top_right_view:
                    // Until the detail has loaded there is no item and the menu does not open.
                    if (sisterDateItem != null)
                    {
                        topRightButton();
                    }
                    break;


                case R.id.sisters_detail_join:
                    // A logged-out user gets a login prompt; only the confirm button (value[0]
                    // true) opens Login, and cancel does nothing.
                    if (!UserUtils.loginStatus())
                    {
                        DialogUtil.tipsDialog(SistersDetail.this, "登陆提示", "是否现在登陆", "取消", "确定", new Callback<Boolean>() {
                            @Override
                            public void call(Boolean... value) {
                                if (value[0]) {
                                    startActivity(new Intent(SistersDetail.this, Login.class));
                                }
                            }
                        });
                    } else
                    {
                        // Before the detail has loaded, or once expired, a tap does nothing, with no
                        // dialog.
                        if (sisterDateItem != null && !sisterDateItem.isExpired())
                        {
                            // The confirm dialog depends on the current joined flag; the chosen
                            // action re-checks the flag before calling the server.
                            if (sisterDateItem.isJoined())
                            {
                                DialogUtil.tipsDialog(SistersDetail.this, "提示", "确认退出？", "取消", "确定", new Callback<Boolean>() {
                                    @Override
                                    public void call(Boolean... value) {
                                        if (value[0]) {
                                            doQuitSisterDate();
                                        }
                                    }
                                });
                            } else
                            {
                                DialogUtil.tipsDialog(SistersDetail.this, "提示", "确认参加？", "取消", "确定", new Callback<Boolean>() {
                                    @Override
                                    public void call(Boolean... value) {
                                        if (value[0]) {
                                            doJoinSisterDate();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;

                case R.id.sisters_detail_attention_count:
                    if (sisterDateItem != null)
                    {
                        doCollect();
                    }
                    break;

                case R.id.reply_button_send:

                    // Replying needs login first and then a loaded detail, because the request
                    // uses the event id.
                    if(!UserUtils.loginStatus())
                    {
                        DialogUtil.tipsDialog(SistersDetail.this, "登陆提示", "是否现在登陆", "取消", "确定", new Callback<Boolean>() {
                            @Override
                            public void call(Boolean... value) {
                                if (value[0]) {
                                    startActivity(new Intent(SistersDetail.this, Login.class));
                                }
                            }
                        });
                    }else if (sisterDateItem != null)
                    {
                        doSendReply();
                    }
            }
        }
    };


    /**
     * 右上角按钮
     */
    private void topRightButton()
    {
        // Config.initSistersDetailMoreData receives true only when the event's uid equals the
        // logged-in user id, so the menu can differ for the owner.
        DialogUtil.dialogMoreButtons(SistersDetail.this, Config.initSistersDetailMoreData(sisterDateItem.getUid().equals(UserUtils.loginUserId())), new Callback<DialogButtonItem>() {
            @Override
            public void call(DialogButtonItem... values) {
                DialogButtonItem value = values[0];

                //非登陆状态不能进行任何下面所有操作
                if(!UserUtils.loginStatus())
                {
                    DialogUtil.tipsDialog(SistersDetail.this, "登陆提示", "是否现在登陆", "取消", "确定", new Callback<Boolean>() {
                        @Override
                        public void call(Boolean... value) {
                            if (value[0]) {
                                startActivity(new Intent(SistersDetail.this, Login.class));
                            }
                        }
                    });
                }
                else{
                    // Items are matched by their string resource id; an id not listed here does
                    // nothing.
                    switch (value.getRid())
                    {
                        case R.string.share:
                            showToast("建设中...敬请期待!");
                            break;

                        case R.string.report:

                            // Reporting is refused when the logged-in user owns the event;
                            // otherwise ReportActivity receives the owner's uid.
                            if(UserUtils.loginUserId().equals(sisterDateItem.getUid()))
                            {
                                showToast("自己不能举报自己!");
                            } else
                            {
                                Intent intent = new Intent(SistersDetail.this, ReportActivity.class);
                                intent.putExtra("uid", sisterDateItem.getUid());
                                startActivity(intent);
                            }
                            break;

                        case R.string.delete:

                            // On success the item is broadcast and the screen closes. On failure
                            // only the dialog is hidden, with no message.
                            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
                                @Override
                                protected void onPreExecute() {
                                    showProgressDialog();
                                }

                                @Override
                                protected Result doInBackground(Object... params) {
                                    return NetAccess.sisterDelete(UserUtils.loginUserId(), String.valueOf(sisterDateItem.getId()));
                                }

                                @Override
                                protected void onPostExecute(Result result) {
                                    hideProgressDialog();
                                    if(result.isSuccess())
                                    {
                                        Intent intent = new Intent("com.talnetra.yaoji.CHANGE_SISTERS_DELETE");
                                        intent.putExtra("item", sisterDateItem);
                                        sendBroadcast(intent);
                                        finish();
                                    }
                                }
                            });

                            break;
                    }
                }
            }
        });
    }




    private void doQuitSisterDate()
    {
        // The joined flag is checked again here, so a confirm that arrives after the state has
        // changed sends no request.
        if (sisterDateItem.isJoined())
        {
            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                protected Result doInBackground(Object... objects) {
                    return NetAccess.sisterCancel(String.valueOf(sisterDateItem.getId()), UserUtils.loginUserId());
                }

                @Override
                protected void onPostExecute(Result result) {
                    hideProgressDialog();
                    // The server message is shown whether or not the request succeeded.
                    showToast(result.getMsg());
                    if(result.isSuccess())
                    {
                        // The local state mirrors the server change: the flag is cleared and the
                        // total drops by one, for example 5 to 4, before the label is redrawn.
                        sisterDateItem.setJoined(false);
                        sisterDateItem.setJoined_total(sisterDateItem.getJoined_total() - 1);
                        join_total.setText(String.format("已报名(%s)",sisterDateItem.getJoined_total()));
                        // Removal matches against a User built from only the logged-in id, so
                        // whether an entry leaves the list depends on how User defines equality.
                        sisterDateItem.getMembers_list().remove(new User(UserUtils.loginUserId()));
                        // Rebuilding here refreshes both the avatar grid and the join button label
                        // and highlight from the updated item.
                        loadMembersAvatar();
                        // The updated item rides on the broadcast so other screens that listen for
                        // this action can update their copy.
                        Intent intent = new Intent("com.talnetra.yaoji.CHANGE_SISTERS_QUIT");
                        intent.putExtra("item", sisterDateItem);
                        sendBroadcast(intent);
                    }
                }
            });

        }
    }

    private void doJoinSisterDate()
    {
        // Mirrors the quit path: re-check the flag, call the server, then update the flag, the
        // total, the members and the views, and broadcast.
        if (!sisterDateItem.isJoined())
        {
            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                protected Result doInBackground(Object... objects) {
                    return NetAccess.sisterJoin(String.valueOf(sisterDateItem.getId()), UserUtils.loginUserId());
                }

                @Override
                protected void onPostExecute(Result result) {
                    hideProgressDialog();
                    showToast(result.getMsg());
                    if(result.isSuccess())
                    {
                        sisterDateItem.setJoined(true);
                        sisterDateItem.setJoined_total(sisterDateItem.getJoined_total() + 1);
                        join_total.setText(String.format("已报名(%s)",sisterDateItem.getJoined_total()));
                        // The added User holds only the id, which is enough for loadMembersAvatar
                        // to build the avatar path.
                        sisterDateItem.getMembers_list().add(new User(UserUtils.loginUserId()));
                        loadMembersAvatar();
                        Intent intent = new Intent("com.talnetra.yaoji.CHANGE_SISTERS_JOIN");
                        intent.putExtra("item", sisterDateItem);
                        sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Toggles collection. The direction is chosen in doInBackground from the current isCollect
     * flag: delete when collected, add otherwise.
     */
    private void doCollect() {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Result doInBackground(Object... objects) {
                String sid = String.valueOf(sisterDateItem.getId());
                String uid = UserUtils.loginUserId();
                return sisterDateItem.isCollect() ? NetAccess.sisterCollectDel(sid, uid) : NetAccess.sisterCollect(sid, uid);
            }

            @Override
            protected void onPostExecute(Result result) {
                hideProgressDialog();
                showToast(result.getMsg());
                if (result.isSuccess())
                {
                    // The total is adjusted using the old flag before the flag is flipped;
                    // reversing these lines would count the wrong way. Example: collected with 3
                    // gives 2, then the flag becomes false.
                    sisterDateItem.setCollect_total(sisterDateItem.getCollect_total() + (sisterDateItem.isCollect() ? -1 : 1));
                    attentionCount.setText(sisterDateItem.getCollect_total() + "");
                    sisterDateItem.setCollect(!sisterDateItem.isCollect());
                    ViewUtil.viewHighlighted(attentionCount, false, sisterDateItem.isCollect());
                }
            }
        });
    }

    private void doSendReply() {
        // The text is read on the UI thread and held in a final local, so the background task
        // never touches the EditText.
        final String content = reviewContent.getText().toString();
        if (StringUtils.isEmpty(content))
        {
            showToast("回复内容不能为空！");
        } else
        {
            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<SisterReply>>() {
                @Override
                protected void onPreExecute() {
                    showProgressDialog(R.string.submiting, false, null);
                }

                @Override
                protected Result<SisterReply> doInBackground(Object... objects) {
                    return NetAccess.sisterReply(String.valueOf(sisterDateItem.getId()), UserUtils.loginUserId(), content);
                }

                @Override
                protected void onPostExecute(Result<SisterReply> sisterCommentResult) {
                    hideProgressDialog();
                    showToast(sisterCommentResult.getMsg());

                    // Success here needs returned data, because the new reply object is what gets
                    // appended to the list. The input is then cleared and the comment count is
                    // raised by one.
                    if (sisterCommentResult.isDataSuccess())
                    {
                        adapter.add(sisterCommentResult.getData());
                        reviewContent.setText("");
                        sisterDateItem.setReply_total(sisterDateItem.getReply_total() + 1);
                        replyTotal.setText(String.format("评论(%s人)", sisterDateItem.getReply_total()));
                    }
                }
            });
        }
    }



    /**
     * 用gridview显示参与者头像
     */
    @SuppressWarnings("deprecation")
    private View getPictureGridView(ArrayList<Photo> photos) {
        View view = View.inflate(this, R.layout.diandi_picture_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        // Avatars are laid out seven per row. The adapter is built with 80 and 80 as image
        // dimensions and round drawing.
        gv.setNumColumns(7);
        // This local adapter shadows the reply adapter field and belongs only to the avatar grid.
        SingleImageAdapter adapter = new SingleImageAdapter(this, 80, 80, true);
        adapter.setRound(true);
        gv.setAdapter(adapter);
        adapter.setPhotos(photos);

        return view;
    }


    /**
     * Adds one thumbnail to the photo strip, with its index as the tag so pictureListener can open
     * the slideshow at that position.
     */
    private void addSelectedImage(String path, int idx) {

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // LayoutParams sizes are raw pixels, so each thumbnail is 200 by 200 px with a 10 px left
        // gap whatever the screen density.
        params.width = 200;
        params.height = 200;
        params.setMargins(10, 0, 0, 0);

        ImageView imageView = childImageView(params);
        pictureView.addView(imageView, params);
        getImageLoader().displayImage(path, imageView);
        imageView.setTag(idx);
        imageView.setOnClickListener(pictureListener);
    }

    private View.OnClickListener pictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in addSelectedImage gives the start index; the full photo list from the
            // loaded item is passed along with it.
            Integer idx = (Integer) view.getTag();
            Intent intent = new Intent(SistersDetail.this, PictureSlideActivity.class);
            intent.putExtra("photos", sisterDateItem.getPhotos());
            intent.putExtra("index", idx);
            startActivity(intent);
        }
    };

    private ImageView childImageView(LayoutParams params) {
        ImageView view = new ImageView(this);
        view.setLayoutParams(params);
        // The red background shows until the image is drawn. FIT_XY stretches the picture to the
        // full 200 by 200 box regardless of its aspect ratio.
        view.setBackgroundColor(Color.RED);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }


}
