/* A plain stand-in for a third-party sign-in platform: authorize() signs in at once with the platform's local identity and tells the listener. */
package cn.sharesdk.framework;

public class Platform {

    /** The action code the listener gets for a sign-in. */
    private static final int ACTION_AUTHORIZING = 1;

    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name) {
        db = new PlatformDb(name);
    }

    public boolean isValid() {
        return db.isValid();
    }

    /** Drops the sign-in; the next authorize() comes back with the same identity. */
    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    /** There is no platform client to sign in through, so either way the sign-in is local. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        db.authorize();
        if (listener != null)
            listener.onComplete(this, ACTION_AUTHORIZING, db.userInfo());
    }

    public PlatformDb getDb() {
        return db;
    }

    public static class ShareParams {

        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }
}
