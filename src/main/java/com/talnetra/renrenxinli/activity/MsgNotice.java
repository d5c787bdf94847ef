/*
 * Settings screen for message notifications: it shows and toggles chat push, system push, a master
 * switch over both, and the chat SDK's sound and vibration flags. onCreate wires every control to
 * one click listener, then initSetting reads the SDK options and two stored integers into the
 * views. Sound and vibration change locally at once. The two push settings change only after a
 * server request succeeds; the request then writes the stored integer and re-runs the matching
 * init method plus initNoticeSwitch, so chatMsgNotice, sysNotice and the views stay in step with
 * storage.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.applib.controller.HXSDKHelper;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.ViewUtil;

/**
 * @name MsgNotice
 * <p>
 * 消息通知
 */
public class MsgNotice extends Base {

    private TextView msgNoticeSwitch, chatNotice, systemNotice, noticeSound, noticeVibration;
    private LinearLayout tipsSwitchView;
    private boolean chatMsgNotice, sysNotice;
    /**
     * One in-flight flag per push request, set in onPreExecute and cleared in onPostExecute
     * whatever the result.
     */
    private boolean chatNetBusy, sysNetBusy;


    private EMChatOptions chatOptions;

    //振动和声音实例
    private Vibrator vibrator = null;
    private AudioManager am = null;
    private SoundPool soundPool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_notice_layout);

        initBack(buttonListener);
        initTitle(R.string.msg_notice);

        msgNoticeSwitch = (TextView) findViewById(R.id.msg_notice_switch);
        tipsSwitchView = (LinearLayout) findViewById(R.id.tips_switch_view);

        chatNotice = (TextView) findViewById(R.id.msg_notice_chat);
        systemNotice = (TextView) findViewById(R.id.msg_notice_system);
        noticeSound = (TextView) findViewById(R.id.msg_notice_sound);
        noticeVibration = (TextView) findViewById(R.id.msg_notice_vibration);

        msgNoticeSwitch.setOnClickListener(buttonListener);
        chatNotice.setOnClickListener(buttonListener);
        systemNotice.setOnClickListener(buttonListener);
        noticeSound.setOnClickListener(buttonListener);
        noticeVibration.setOnClickListener(buttonListener);

        initSetting();
    }

    //初始化提示音和各项通知设置
    private void initSetting() {
        // Pool of at most 5 streams on the system stream; the tips sound loaded here is the only
        // sample, and vibrationControlStart plays sample ID 1.
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, R.raw.sound_tips, 1);

        chatOptions = EMChatManager.getInstance().getChatOptions();

        noticeSound.setSelected(chatOptions.getNoticedBySound());
        noticeVibration.setSelected(chatOptions.getNoticedByVibrate());

        initMsgNotice();
        initSysNotice();
        initNoticeSwitch();
    }

    //聊天消息通知
    private void initMsgNotice() {
        // Enabled only when the stored value equals 1, and a missing value counts as enabled;
        // saveMyProfile writes -1 for off, so any value other than 1 reads as off.
        chatMsgNotice = 1 == Application.getSpInteger("user_push", 1);
        chatOptions.setNotificationEnable(chatMsgNotice);

        EMChatManager.getInstance().setChatOptions(chatOptions);
        HXSDKHelper.getInstance().getModel().setSettingMsgNotification(chatMsgNotice);

        ViewUtil.viewHighlighted(chatNotice, false, chatMsgNotice);
    }

    //系统消息通知
    private void initSysNotice() {
        // Same rule as chat push, but the off value written by saveSystemNotify is 0 rather than
        // -1.
        sysNotice = 1 == Application.getSpInteger("user_sys_notify", 1);
        ViewUtil.viewHighlighted(systemNotice, false, sysNotice);

    }

    //消息接受通知开关
    private void initNoticeSwitch() {
        ViewUtil.viewHighlighted(msgNoticeSwitch, false, noticeSwitch());
        // The chat and system rows are hidden when both pushes are off, e.g. after the master
        // switch has turned both off.
        tipsSwitchView.setVisibility(noticeSwitch() ? View.VISIBLE : View.GONE);
    }

    //任一通知开启即视为总开关开启
    private boolean noticeSwitch() {
        return chatMsgNotice || sysNotice;
    }

    //保存聊天消息推送
    private void saveMyProfile(final boolean selected, final boolean noticeSwitch) {
        // chatNetBusy is true while a request is running. Taps during that time are dropped, so at
        // most one profile update is in flight.
        if (!chatNetBusy) {
            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

                @Override
                protected void onPreExecute() {
                    chatNetBusy = true;
                }

                @Override
                protected Result doInBackground(Object... params) {
                    // The last argument is the new value, derived from the current state:
                    // currently on (selected true) sends "-1" to turn it off, and currently off
                    // sends "1".
                    return NetAccess.profileUpdate(UserUtils.loginUserId(), null,
                            null, null, null, null, null, selected ? "-1" : "1");
                }

                @Override
                protected void onPostExecute(Result result) {
                    chatNetBusy = false;

                    // Only a successful reply changes the stored value; on failure the view keeps
                    // its old state and the tap has no effect.
                    if (result.isSuccess()) {
                        Application.setSpInteger("user_push", selected ? -1 : 1);

                        initMsgNotice();
                        initNoticeSwitch();
                    }
                }
            });
        }
    }

    //保存系统消息推送
    private void saveSystemNotify(final boolean selected, final boolean noticeSwitch) {
        // Same single-request guard as saveMyProfile, with its own flag, so a chat request and a
        // system request can run side by side.
        if (!sysNetBusy) {
            InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {

                @Override
                protected void onPreExecute() {
                    sysNetBusy = true;
                }

                @Override
                protected Result doInBackground(Object... params) {
                    // Here off is "0" and on is "1"; for example, a tap while sysNotice is true
                    // sends "0".
                    return NetAccess.sysNoticeChange(selected ? "0" : "1");
                }

                @Override
                protected void onPostExecute(Result result) {
                    sysNetBusy = false;
                    if (result.isSuccess()) {
                        Application.setSpInteger("user_sys_notify", selected ? 0 : 1);

                        initSysNotice();
                        initNoticeSwitch();
                    }
                }
            });
        }
    }

    //声音和振动提示，提示音按当前音量比例播放
    private void vibrationControlStart(long time) {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Playback is scaled by the music stream's volume, e.g. current 6 of max 15 gives 0.4 on
        // both channels.
        float volumnRatio = audioCurrentVolumn / audioMaxVolumn;

        // Sample 1 at priority 0, no loop, normal rate; the vibration then lasts the given
        // milliseconds.
        soundPool.play(1, volumnRatio, volumnRatio, 0, 0, 1);

        vibrator.vibrate(time);
    }

    @Override
    protected void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The back button shares this listener; it is matched by id here, while the other
                // controls are matched by reference below.
                case R.id.top_back_view:
                    finish();
                    break;

                default:
                    break;
            }

            // Sound and vibration flip the SDK flag directly with no server call, and return so no
            // later branch runs.
            if (v == noticeSound) {
                //是否关闭声音
                boolean sound = chatOptions.getNoticedBySound();
                chatOptions.setNoticeBySound(!sound);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgSound(!sound);

                noticeSound.setSelected(!sound);
                return;
            }

            if (v == noticeVibration) {
                //是否关闭振动
                boolean vibrate = chatOptions.getNoticedByVibrate();
                chatOptions.setNoticedByVibrate(!vibrate);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(!vibrate);

                noticeVibration.setSelected(!vibrate);
                return;
            }

            //消息开关
            if (v == msgNoticeSwitch) {
                // Runs only when neither request is pending, so both requests start together.
                if (!(chatNetBusy || sysNetBusy)) {
                    // The combined state sets both new values: if either push is on, both are
                    // turned off; if both are off, both are turned on. E.g. chat on and system off
                    // gives true, so chat is sent "-1" and system "0", leaving both off.
                    boolean switchNotice = noticeSwitch();
                    //点击的时候持久化保存
                    saveMyProfile(switchNotice, true);
                    saveSystemNotify(switchNotice, true);
                }
            }

            //单独接受聊天消息
            if (v == chatNotice) {
                // Passing the current state makes saveMyProfile flip chat push alone; after
                // success, initNoticeSwitch updates the master switch.
                saveMyProfile(chatMsgNotice, false);
            }

            //单独接受系统消息
            if (v == systemNotice) {
                saveSystemNotify(sysNotice, false);
            }
        }
    };

}
