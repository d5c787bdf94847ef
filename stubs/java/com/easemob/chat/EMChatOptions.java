/* Part of the replacement of the chat service's client (the client library can't be had): the user's notification settings. */
package com.easemob.chat;

public class EMChatOptions {
    private boolean notificationEnable = true;
    private boolean noticedBySound = true;
    private boolean noticedByVibrate = true;

    public void setNotificationEnable(boolean enable) {
        notificationEnable = enable;
    }

    public boolean getNoticedBySound() {
        return noticedBySound;
    }

    public void setNoticeBySound(boolean sound) {
        noticedBySound = sound;
    }

    public boolean getNoticedByVibrate() {
        return noticedByVibrate;
    }

    public void setNoticedByVibrate(boolean vibrate) {
        noticedByVibrate = vibrate;
    }
}
