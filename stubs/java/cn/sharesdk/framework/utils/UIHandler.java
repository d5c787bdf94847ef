/* A plain stand-in for the sign-in service's helper that hands a message to a callback on the main thread. */
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UIHandler {

    private UIHandler() {
    }

    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
