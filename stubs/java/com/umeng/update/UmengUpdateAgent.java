/* A plain stand-in for the update service: every check finds no update. */
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {

    /** The status a check reports when there is no newer version. */
    private static final int NO_UPDATE = 1;

    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        // Reports before returning; Umeng's real check reports later, once its server answers.
        if (listener != null)
            listener.onUpdateReturned(NO_UPDATE);
    }

    /** With no update ever found there is no dialog to pop up. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }
}
