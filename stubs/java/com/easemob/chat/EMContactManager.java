/* Part of the replacement of the chat service's client (the client library can't be had): the user's chat blacklist, kept on the server replacement. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
    private static EMContactManager instance;
    private final List<String> blackList = new CopyOnWriteArrayList<>();

    public static synchronized EMContactManager getInstance() {
        if (instance == null) {
            instance = new EMContactManager();
        }
        return instance;
    }

    /** Blocks messages from username; with both, the user's own messages to username stop too. */
    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        ServerLink.call("easemob/block_add", "token", EMChatManager.getInstance().token(), "username", username, "both", String.valueOf(both));
        if (!blackList.contains(username)) {
            blackList.add(username);
        }
    }

    public void deleteUserFromBlackList(String username) throws EaseMobException {
        ServerLink.call("easemob/block_del", "token", EMChatManager.getInstance().token(), "username", username);
        blackList.remove(username);
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>(blackList);
    }

    public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
        List<String> fresh = new ArrayList<>();
        for (JsonElement e : ServerLink.call("easemob/blocks", "token", EMChatManager.getInstance().token()).getAsJsonArray()) {
            fresh.add(e.getAsString());
        }
        blackList.clear();
        blackList.addAll(fresh);
        return getBlackListUsernames();
    }

    void clear() {
        blackList.clear();
    }
}
