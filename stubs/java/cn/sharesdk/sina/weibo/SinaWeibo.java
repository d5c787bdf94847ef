/* A plain stand-in for the sign-in service's Sina Weibo platform: its name. */
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
