/*
 * Main screen: shows the logged-in user's avatar, name, sex and marital status from shared
 * preferences, above a grid of feature tiles that open other activities. onResume refreshes
 * everything that depends on login, starts a chat login when not connected, and for master
 * accounts fetches a question count to mark the clinic tile. Tapping the avatar starts a photo
 * flow that ends in onActivityResult: request 1 (camera) and request 2 (gallery) go to
 * CommonUtil.startPhotoZoom, and a request 3 result is saved to a file and uploaded by
 * refreshAvatar. A receiver handles new-message, connection-conflict and login-success broadcasts,
 * updating the unread badge, forcing a logout or repeating the login.
 */
package com.talnetra.renrenxinli.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.Config;
import com.talnetra.renrenxinli.DemoHXSDKHelper;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.HomeCatAdapter;
import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.HomeCatItem;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.CommonUtil;
import com.talnetra.renrenxinli.utils.DialogUtil;
import com.talnetra.renrenxinli.utils.JabberUtil;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;

import me.joesupper.core.Callback;
import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.ui.NoScrollGridView;
import me.joesupper.core.util.InternetUtil;

public class Home extends Base {

    private ImageView userAvatar;
    private ImageView avatarMark;
    private TextView name;
    private TextView sex;
    private TextView marital;
    private NoScrollGridView gridView;

    private HomeCatAdapter adapter;
    private NewMessageBroadcastReceiver msgReceiver;

    /**
     * Kept while a conflict dialog is pending and set back to null when its button is pressed.
     */
    private AlertDialog.Builder conflictBuilder;
    private boolean isConflictDialogShow;

    /**
     * Set once the conflict dialog has been shown. From then on, onResume no longer calls
     * activityResumed on the chat manager.
     */
    private boolean isConflict = false;

    /**
     * Avatar tap: a guest gets the login prompt, and a logged-in user picks camera or album from a
     * dialog.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!UserUtils.loginStatus()) {
                UserUtils.loginTip(Home.this);
            } else {
                DialogUtil.dialogMoreButtons(Home.this, Config.initTakeData(),
                        new Callback<DialogButtonItem>() {
                    @Override
                    public void call(DialogButtonItem... values) {
                        DialogButtonItem value = values[0];

                        switch (value.getRid()) {
                            case R.string.take_photo:
                                // The camera is told to write the full image to temp.png in
                                // external storage, and onActivityResult reads that same path for
                                // request 1.
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.png")));
                                startActivityForResult(intent, 1);
                                break;
                            case R.string.take_album:
                                // The gallery returns the URI of the chosen image in the result
                                // intent, which is handled as request 2.
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                                intentFromGallery.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intentFromGallery, 2);
                                break;
                            default:
                                break;
                        }
                    }
                });

            }
        }
    };
    /**
     * Chooses the target by the tile's title string resource. toIndexActivity honours the tile's
     * isNeedLogin flag, while toActivity opens the screen for anyone.
     */
    private AdapterView.OnItemClickListener gridItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            HomeCatItem item = (HomeCatItem) adapter.getItem(position);
            switch (item.getTitle()) {
                case R.string.news:
                    // 资讯
                    toIndexActivity(item, News.class);
                    break;
                case R.string.ai_record:
                    // ai情绪档案
                    toActivity(item, Ai_Record.class);
                    break;
                case R.string.clinic:
                    // 门诊
                    if (UserUtils.loginStatus() && Application.getSpBoolean("user_master", false)) {
                        toActivity(item, AdvisoryHome.class);
                    } else {
                        toActivity(item, ClinicHome.class);
                    }
                    break;
                case R.string.chum:
                    toIndexActivity(item, ChumActivity.class);
                    break;
                case R.string.chum_circle:
                    // 话题圈
                    toActivity(item, ChumCircleActivity.class);
                    break;
                case R.string.chum_group:
                    // 伙伴组
                    toActivity(item, ChumGroup.class);
                    break;
                case R.string.sisters:
                    // 闺蜜
                    toActivity(item, SistersHome.class);
                    break;
                case R.string.us_point:
                    showToast("暂未开放！");
                    break;
                case R.string.personal_info:
                    // 个人信息
                    toIndexActivity(item, MyInfo.class);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);

        userAvatar = (ImageView) findViewById(R.id.home_account_avatar);
        avatarMark = (ImageView) findViewById(R.id.avatar_mark);
        name = (TextView) findViewById(R.id.home_account_name);
        sex = (TextView) findViewById(R.id.home_sex);
        marital = (TextView) findViewById(R.id.home_marriage);
        gridView = (NoScrollGridView) findViewById(R.id.home_cat);
        gridView.setExpanded(true);
        adapter = new HomeCatAdapter(this);
        gridView.setAdapter(adapter);

        userAvatar.setOnClickListener(buttonListener);
        gridView.setOnItemClickListener(gridItemListener);

        uiToTop();

        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.addAction("com.talnetra.yaoji.CONNECTION_CONFLICT");
        intentFilter.addAction("com.talnetra.yaoji.LOGIN_SUCCESS");
        // Priority 3 is below HistoricalInquiry's 5, so this receiver gets a new-message broadcast
        // after that one. It then aborts the broadcast for any receivers with lower priority.
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);

        initUmeng();
    }

    /**
     * Refreshes the analytics online config and starts an update check with no custom update
     * listener.
     */
    private void initUmeng() {
        MobclickAgent.updateOnlineConfig(Home.this);
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.update(Home.this);
        UmengUpdateAgent.setUpdateAutoPopup(true);
    }

    /**
     * 登录状态判断，去首页跳转
     *
     * @param item
     * @param toClass
     */
    private void toIndexActivity(HomeCatItem item, Class<?> toClass) {
        // On a login-only tile a guest gets the login prompt and no screen opens; otherwise the
        // tile is passed as the "item" extra.
        if (item.isNeedLogin() && !UserUtils.loginStatus()) {
            UserUtils.loginTip(Home.this);
        } else {
            Intent intent = new Intent(Home.this, toClass);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    /**
     * 直接跳转
     * @param item
     * @param toClass
     */
    private void toActivity(HomeCatItem item, Class<?> toClass) {
        // Opens whatever the login state; the target receives the tile as "item".
        Intent intent = new Intent(Home.this, toClass);
        intent.putExtra("item", item);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows a progress dialog when returning with the chat link down, a logged-in user and
        // network access. onResume runs right after this and calls loginXmpp, whose callbacks hide
        // the dialog.
        if (!EMChatManager.getInstance().isConnected() && UserUtils.loginStatus() && InternetUtil.hasInternet()) {
            showProgressDialog(R.string.loading_date, true, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadLabel();
        if (!isConflict) {
            EMChatManager.getInstance().activityResumed();
        }

        // Guests see the chum circle and clinic tiles marked hot, and logged-in users do not.
        // These flags are stored on static HomeCatItem fields, so the adapter must be told to
        // redraw.
        HomeCatItem.chum_circle.setHot(!UserUtils.loginStatus());
        HomeCatItem.clinic.setHot(!UserUtils.loginStatus());
        adapter.notifyDataSetChanged();

        if (UserUtils.loginStatus()) {
            loginXmpp();
        } else {
            // Puts the profile views back to a guest state so a logged-out user sees no earlier
            // profile.
            userAvatar.setImageResource(R.drawable.female_default_avatar);
            name.setText(R.string.not_login);
            sex.setText("");
            marital.setText("");
        }
        // The mark over the avatar stays visible until the "user_avatar_uploaded" preference is
        // true.
        avatarMark.setVisibility(Application.getSpBoolean("user_avatar_uploaded", false) ? View.GONE : View.VISIBLE);

        loadQuestionsCount();
    }

    /**
     * 获取问题条数
     */
    private void loadQuestionsCount() {
        // Only master accounts query the count. A result of 4 marks the clinic tile with "4",
        // while zero or a failed call leaves any earlier mark as it was.
        if (Application.getSpBoolean("user_master", false)) {
            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<Integer>>() {

                @Override
                protected Result<Integer> doInBackground(Object... objects) {
                    return NetAccess.clinicQuestionCount();
                }

                @Override
                protected void onPostExecute(Result<Integer> result) {
                    if (result.isDataSuccess() && result.getData() > 0) {
                        HomeCatItem.clinic.setMark(true);
                        HomeCatItem.clinic.setMarkValue(result.getData().toString());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * First fills the profile views from preferences. It then logs into the chat service only if
     * it is not connected and the network is up; if already connected, only the views are
     * refreshed.
     */
    private void loginXmpp() {
        final String uid = UserUtils.loginUserId();

        // Sex is stored as a string: "2" gives the male avatar and label, and anything else,
        // including the default "1", gives the female ones.
        boolean isMale = "2".equals(ActivityGlobal.getSpString("user_sex", "1"));
        userAvatar.setImageResource(isMale ? R.drawable.male_default_avatar : R.drawable.female_default_avatar);
        CommonTool.roundPicture(getImageLoader(), userAvatar, null, UserUtils.loginUserId());
        name.setText(ActivityGlobal.getSpString("user_name", "未知"));
        marital.setText(UserUtils.maritalLabel(ActivityGlobal.getSpString("user_marital", "未知")));
        sex.setText(isMale ? "男" : "女");
        if (!EMChatManager.getInstance().isConnected() && InternetUtil.hasInternet()) {
            EMChatManager.getInstance().login(JabberUtil.toUsername(uid), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    Log.e("", "chat login success");
                    try {
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        //黑名单列表
                        EMContactManager.getInstance().getBlackListUsernamesFromServer();

                        //设置呢称，后续在界面上显示
                        EMChatManager.getInstance().updateCurrentUserNick(ActivityGlobal.getSpString("user_name", uid));

                        EMGroupManager.getInstance().getGroupsFromServer();
                        Home.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUnreadLabel();
                                hideProgressDialog();
                            }
                        });

                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String error) {
                    // Only hides the progress dialog. No retry happens until the next onResume or
                    // LOGIN_SUCCESS broadcast.
                    Log.e("", "chat login failed:" + error);
                    Home.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        }
    }

    /**
     * 刷新未读消息数
     */
    public void updateUnreadLabel() {
        // Takes the total unread count from the chat manager. A positive count such as 7 is shown
        // as "7" on the adapter's badge, and zero hides the badge.
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            adapter.updateUnreadLabel(String.valueOf(count));
        } else {
            adapter.hideUnreadLabel();
        }

    }

    /**
     * 获取未读消息数
     *
     * @return
     */
    public int getUnreadMsgCountTotal() {
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    /**
     * 连接断开对话框
     */
    private void showConflictDialog() {
        // Forces a local logout by logging out through DemoHXSDKHelper and clearing login_status
        // before the dialog is built. The dialog cannot be cancelled, and its only button opens
        // Login.
        isConflictDialogShow = true;
        DemoHXSDKHelper.getInstance().logout(null);

        ActivityGlobal.setSpBoolean("login_status", false);

        // A finishing activity gets no dialog, and any exception while building or showing one is
        // only logged.
        if (!Home.this.isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new AlertDialog.Builder(Home.this);
                conflictBuilder.setTitle("下线通知");
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictBuilder = null;
                        startActivity(new Intent(Home.this, Login.class));
                    }
                });
                conflictBuilder.setCancelable(false);

                conflictBuilder.create().show();
                // Set only after show() returns, so a failed show leaves onResume still calling
                // activityResumed.
                isConflict = true;
            } catch (Exception e) {
                Log.e("###", "---------color conflictBuilder error" + e.getMessage());
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver is not registered, so the exception is
            // ignored.
            unregisterReceiver(msgReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except cancel is handled. Request 1 reads temp.png from disk because the
        // camera wrote there, while requests 2 and 3 need the returned intent.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 1) {
                File picture = new File(Environment.getExternalStorageDirectory()
                        + "/temp.png");
                CommonUtil.startPhotoZoom(this, Uri.fromFile(picture));
            }
            if (data != null) {
                if (requestCode == 2) {
                    CommonUtil.startPhotoZoom(this, data.getData());
                }
                // Request 3 delivers the cropped image as the "data" bitmap extra. It is written
                // as a new file in the app's files directory, named by the current time in
                // milliseconds, so a new upload never reuses an old file name.
                if (requestCode == 3) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        try {
                            String avatarPath = ActivityGlobal.getContext().getFilesDir().getAbsolutePath()
                                    + "/" + System.currentTimeMillis() + ".png";
                            File avatar = new File(avatarPath);
                            if (!avatar.exists()) {
                                avatar.createNewFile();
                            }
                            FileOutputStream fOut = new FileOutputStream(avatar);
                            // PNG is lossless, so the quality value 80 has no effect.
                            photo.compress(Bitmap.CompressFormat.PNG, 80, fOut);
                            fOut.flush();
                            fOut.close();

                            // Starts the upload only after the stream is flushed and closed, so
                            // the whole file is on disk.
                            refreshAvatar(avatarPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the file under the form field "headimg". On success it removes the memory-cache
     * entry keyed by CommonTool.userAvatar for the user before calling roundPicture, so the cached
     * old picture is not reused.
     */
    private void refreshAvatar(final String avatarPath) {
        InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(R.string.submiting, false, null);
            }

            @Override
            protected Result doInBackground(Object... params) {
                return NetAccess.avatar_upload("headimg", avatarPath);
            }

            @Override
            protected void onPostExecute(Result result) {
                hideProgressDialog();

                if (result.isDataSuccess()) {

                    com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(CommonTool.userAvatar(UserUtils.loginUserId()), getImageLoader().getMemoryCache());

                    CommonTool.roundPicture(getImageLoader(), userAvatar, null,
                            UserUtils.loginUserId());
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (EMChatManager.getInstance().getNewMessageBroadcastAction().equals(action)) {
                String from = intent.getStringExtra("from");
                String msgId = intent.getStringExtra("msgid");
                // Finds the message by its id. A true "from_master" attribute records the sender
                // under "master_" plus the sender name, the same key that HistoricalInquiry sets
                // before opening Chat.
                EMMessage message = EMChatManager.getInstance().getMessage(msgId);

                // 是否为心理师
                boolean isMaster = message.getBooleanAttribute("from_master", false);
                if (isMaster) {
                    Application.setSpBoolean("master_" + message.getFrom(), true);
                    UserUtils.roundTimeCheck(false, EMChatManager.getInstance().getConversation(from), null);
                }

                // 消息被广播进程处理，主界面未读数量刷新
                abortBroadcast();
                updateUnreadLabel();
            } else if ("com.talnetra.yaoji.CONNECTION_CONFLICT".equals(action)) {
                // Another session took over this account, which leads to the forced logout dialog.
                showConflictDialog();
            } else if ("com.talnetra.yaoji.CHAT_ACCOUNT_REMOVED".equals(action)) {
                // 帐号被删除
                showToast("账号被管理员删除");
            } else if ("com.talnetra.yaoji.LOGIN_SUCCESS".equals(action)) {
                // A login broadcast repeats the profile refresh and chat login without waiting for
                // onResume.
                loginXmpp();
            }
        }
    }
}
