/* A plain stand-in for the third-party sign-in service: hands out one local platform per name, kept for the life of the process. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    private ShareSDK() {
    }

    /** Nothing to set up: every platform is local. */
    public static void initSDK(Context context) {
    }

    /** No connection is made, so there is nothing to time out. */
    public static void setConnTimeout(int timeout) {
    }

    public static void setReadTimeout(int timeout) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
