/*
 * Shows one counselor's profile and comments. Both come from NetAccess.clinicMasterCommentList in
 * pages of up to LIMIT, and the first page also carries the master profile, which fills the header
 * and makes the hidden layout visible. The master field is set only from that first page, and the
 * follow, chat and payment paths all read it. Following flips the state on the server, then
 * mirrors the flip locally in the button text and fan count and sets a result for the calling
 * screen. Chat first asks the server for a status, then checks the block list before opening Chat,
 * or sends the user to AdvisoryChatPayment when the status call does not succeed.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.Constants;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.MarriageAdvisoryCommentAdapter;
import com.talnetra.renrenxinli.domain.ChatStatus;
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.domain.MasterComment;
import com.talnetra.renrenxinli.domain.MasterCommentList;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.ui.NoScrollListView;
import me.joesupper.core.util.InternetUtil;

public class MarriageAdvisory extends Base {
    /**
     * Page size sent with the comment request; a page shorter than this marks the list as ended.
     */
    private static final int LIMIT = 100;

    private ImageView avatar;
    private TextView name;
    private TextView jobTitle;
    private TextView companyName;
    private TextView intro;
    private TextView fans;

    private TextView attention;
    private LinearLayout advisory_tel;
    private LinearLayout advisory_chat;

    private MarriageAdvisoryCommentAdapter adapter;
    private NoScrollListView advisoryComment;

    private LinearLayout layout_view;

    /**
     * Id of the counselor whose profile and comments are loaded, taken from the launching intent.
     */
    private String masterId;
    /**
     * When true the top-right 'more' button is not added, see initMaster.
     */
    private boolean more;

    /**
     * Page number sent with each comment request; page 1 is also the response whose master profile
     * is read.
     */
    private int page = 1;
    /**
     * isBusy blocks a second request while one is running, and isEnd blocks requests once a short
     * page has been seen.
     */
    private boolean isBusy = false;
    private boolean isEnd = false;

    /**
     * Profile from the first page; it stays null until that response arrives, and doFollowMaster
     * and checkChatStatus read it.
     */
    private ClinicMaster master;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marriage_advisory);

        masterId = getIntent().getStringExtra("masterId");
        more = getIntent().getBooleanExtra("more", false);

        initBack(buttonListener);
        initTitle(R.string.marriage_advisory);

        layout_view = (LinearLayout) findViewById(R.id.layout_view);
        // Kept hidden until initMaster has filled the header, so empty fields are not shown;
        // INVISIBLE still reserves the layout's space.
        layout_view.setVisibility(View.INVISIBLE);

        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        jobTitle = (TextView) findViewById(R.id.jobTitle);
        companyName = (TextView) findViewById(R.id.companyName);
        intro = (TextView) findViewById(R.id.intro);
        fans = (TextView) findViewById(R.id.marriage_advisory_fans);
        attention = (TextView) findViewById(R.id.marriage_advisory_attention);
        advisory_tel = (LinearLayout) findViewById(R.id.marriage_advisory_tel);
        advisory_chat = (LinearLayout) findViewById(R.id.marriage_advisory_chat);

        advisoryComment = (NoScrollListView) findViewById(R.id.marriage_advisory_comment);
        advisoryComment.setExpanded(true);
        adapter = new MarriageAdvisoryCommentAdapter(this);
        advisoryComment.setAdapter(adapter);

        // 绑定监听事件
        fans.setOnClickListener(buttonListener);
        attention.setOnClickListener(buttonListener);
        advisory_tel.setOnClickListener(buttonListener);
        advisory_chat.setOnClickListener(buttonListener);

        uiToTop();

        // The first load also brings the master profile, so the header appears only after this
        // request returns.
        loadComments();
    }

    private void loadComments() {
        // Guards against overlapping requests and against asking past the last page.
        if (isBusy || isEnd) {
            return;
        }

        isBusy = true;
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<MasterCommentList>>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Result<MasterCommentList> doInBackground(Object... params) {
                return NetAccess.clinicMasterCommentList(UserUtils.loginUserId(), masterId, page, LIMIT);
            }

            @Override
            protected void onPostExecute(Result<MasterCommentList> result) {
                hideProgressDialog();
                // On failure nothing is added, but isBusy is still reset below, so a later call
                // can try again.
                if(result.isDataSuccess()) {
                    // Only the first page's response is used for the profile, so later pages do
                    // not redraw the header.
                    if(1 == page) {
                        master = result.getData().getMaster_info();
                        if(null != master) {
                            initMaster(master);
                        }
                    }
                    List<MasterComment> items = result.getData().getComment_list();
                    adapter.add(items);
                    // Example: with LIMIT 100, a page of 37 comments sets isEnd and later calls
                    // return at once; a page of exactly 100 leaves more to load.
                    if(items.size() < LIMIT) {
                        isEnd = true;
                    }
                }
                isBusy = false;
            }
        });
    }

    private void initMaster(ClinicMaster master) {
        // The 'more' entry is offered only when the caller did not set the more extra.
        if (!more) {
            setTopRight(R.string.advisory_more, buttonListener);
        }

        CommonTool.roundPicture(getImageLoader(), avatar, null, master.getUid());
        name.setText(master.getRealname());
        jobTitle.setText(master.getTitle());
        companyName.setText(master.getCompany_name());
        intro.setText(master.getIntr());
        fans.setText("粉丝"+master.getFans_total());
        // The text shows the action now available: unfollow when already followed, follow
        // otherwise.
        attention.setText(master.isFollowed() ? R.string.del_concerns : R.string.add_concerns);

        layout_view.setVisibility(View.VISIBLE);
    }

    /**
     * 检验聊天状态
     */
    public void checkChatStatus(final String uid, final String masterId) {
        // The status check runs off the main thread, and its result decides between opening chat
        // and the payment screen.
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<ChatStatus>>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(R.string.checking, false, null);
            }
            @Override
            protected Result<ChatStatus> doInBackground(Object... params) {
                return NetAccess.clinicMasterCheckStatus(uid, masterId);
            }
            @Override
            protected void onPostExecute(Result<ChatStatus> result) {
                hideProgressDialog();
                // A successful status means chat is allowed; the block check then runs through a
                // callback before Chat opens.
                if(result.isSuccess()) {
                    // 首先判断是否被对方拉黑，
                    UserUtils.isBlockMe(MarriageAdvisory.this, masterId, new Callback<Boolean>() {
                        @Override
                        public void call(Boolean... t) {
                            Boolean isBlock = t[0];
                            if(!isBlock) {// 没有被对方拉黑，进入聊天界面
                                Intent chat = new Intent(MarriageAdvisory.this, Chat.class);
                                // Chat is addressed by the Jabber username built from the master's
                                // uid, and the master flag is set for the chat screen.
                                chat.putExtra("username", JabberUtil.toUsername(master.getUid()));
                                chat.putExtra("name", master.getRealname());
                                chat.putExtra("master", true);
                                startActivity(chat);
                            } else {
                                showToast("你在Ta的黑名单中，不能聊天!");
                            }
                        }
                    });
                } else {
                    // 提示购买
                    Intent advisoryChat = new Intent(getActivity(), AdvisoryChatPayment.class);
                    // Any non-success status leads here, and the payment screen gets the master's
                    // id, name and occupation.
                    advisoryChat.putExtra("masterId", masterId);
                    advisoryChat.putExtra("masterName", master.getRealname());
                    advisoryChat.putExtra("masterOccupation", master.getOccupation());
                    startActivity(advisoryChat);
                }
            }
        });
    }

    /**
     * 作用 关注或取消关注专家
     */
    private void doFollowMaster() {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Result doInBackground(Object... params) {
                // Sends the opposite of the current follow state, so one button both follows and
                // unfollows.
                return NetAccess.clinicMasterFollow(UserUtils.loginUserId(), master.getUid(), !master.isFollowed());
            }

            @Override
            protected void onPostExecute(Result result) {
                hideProgressDialog();
                showToast(result.getMsg());
                // 关注成功
                if (result.isSuccess()) {
                    // Local state changes only after the server agrees. Example: followed false
                    // with fans "12" becomes followed true with fans "13", and unfollowing turns
                    // it back into "12".
                    master.setFollowed(!master.isFollowed());
                    int total = Integer.parseInt(master.getFans_total());
                    master.setFans_total(String.valueOf(master.isFollowed()
                            ? total + 1
                            : total - 1));
                    attention.setText(master.isFollowed() ? R.string.del_concerns : R.string.add_concerns);
                    fans.setText("粉丝" + master.getFans_total());
                    // 通知上级界面更新状态
                    MarriageAdvisory.this.setResult(Constants.MARRIAGE_ADVISORY_ADD_RESULT);
                }
            }
        });
    }

    /**
     * 按钮点击事件监听
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every case except back first requires a logged-in user; without one, Login opens
            // instead.
            switch (v.getId()) {
                case R.id.top_back_view:
                    finish();
                    break;
                case R.id.top_right_view:// 心理专家更多
                    if (!UserUtils.loginStatus()) {
                        startActivity(new Intent(MarriageAdvisory.this, Login.class));
                    } else {
                        startActivity(new Intent(MarriageAdvisory.this, LoveExpert.class));
                    }
                    break;
                case R.id.marriage_advisory_attention:// 关注，取消关注婚恋专家
                    if (!UserUtils.loginStatus()) {
                        startActivity(new Intent(MarriageAdvisory.this, Login.class));
                    } else {
                        doFollowMaster();
                    }
                    break;
                case R.id.marriage_advisory_tel:// 呼叫专家
                    if (!UserUtils.loginStatus()) {
                        startActivity(new Intent(MarriageAdvisory.this, Login.class));
                    } else {
                        // The call button sends no request; a logged-in user only gets a notice.
                        showToast("该功能暂未开放，敬请期待!");
                    }
                    break;
                case R.id.marriage_advisory_chat:// 聊天咨询
                    if (!UserUtils.loginStatus()) {
                        startActivity(new Intent(MarriageAdvisory.this, Login.class));
                    } else {
                        // Chat waits for master to load, so a tap before the first response does
                        // nothing.
                        if(null != master) {
                            checkChatStatus(UserUtils.loginUserId(), String.valueOf(master.getUid()));
                        }
                    }
                    break;
            }
        }
    };
}
