/* A plain stand-in for the analytics service: nothing is collected or reported. */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    /**
     * Does nothing here; Umeng's real agent starts timing the page session.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
