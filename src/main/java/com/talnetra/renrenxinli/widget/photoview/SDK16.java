/*
 * Calls View.postOnAnimation, which runs the runnable on the next animation frame; callers must
 * target API 16 or higher.
 */
package com.talnetra.renrenxinli.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Class for SDK level 16 and higher
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
