/* A plain stand-in for the sign-in service's account record: a local identity made on the platform's first sign-in and kept for the life of the process. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PlatformDb {

    private static final Random random = new Random();

    private final String platformName;
    private final Map<String, String> fields = new HashMap<String, String>();
    private boolean valid;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    synchronized void authorize() {
        if (fields.isEmpty()) {
            // The id is random, from 100000000 to 999999999, and is made here, where ShareSDK gets
            // it from the platform.
            String id = String.valueOf(100000000L + (long) (random.nextDouble() * 900000000L));
            fields.put("userID", id);
            fields.put("token", UUID.randomUUID().toString().replace("-", ""));
            fields.put("secret", UUID.randomUUID().toString().replace("-", ""));
            fields.put("openid", "o" + UUID.randomUUID().toString().replace("-", ""));
            fields.put("nickname", platformName + "用户" + id.substring(id.length() - 4));
            // "0" or "1", as Login reads it.
            fields.put("gender", String.valueOf(random.nextInt(2)));
        }
        valid = true;
    }

    synchronized void removeAccount() {
        valid = false;
    }

    synchronized boolean isValid() {
        return valid;
    }

    synchronized HashMap<String, Object> userInfo() {
        return new HashMap<String, Object>(fields);
    }

    public synchronized String get(String key) {
        return fields.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getToken() {
        return get("token");
    }

    public String getTokenSecret() {
        return get("secret");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getPlatformNname() {
        return platformName;
    }
}
