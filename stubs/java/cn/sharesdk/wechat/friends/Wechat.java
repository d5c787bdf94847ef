/* A plain stand-in for the sign-in service's Wechat platform: its name. */
package cn.sharesdk.wechat.friends;

public final class Wechat {

    public static final String NAME = "Wechat";
}
