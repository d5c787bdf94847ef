/* Host fix for Robolectric: its package manager can't answer the SDK-sandbox query that SDK 35 makes when LocalActivityManager (DefHome) launches a hosted screen; no app activity is a sandbox activity. */
package com.talnetra.renrenxinli;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * isInAndroidSdk is false because this class is not in the public SDK, so Robolectric must not
 * expect to find it there.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so the launch goes on as for any ordinary activity.
        return false;
    }
}
