/* Part of the replacement of the chat service's client (the client library can't be had): the groups the logged-in user is in, as the server replacement keeps them. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private static EMGroupManager instance;
    private final List<EMGroup> groups = new CopyOnWriteArrayList<>();

    public static synchronized EMGroupManager getInstance() {
        if (instance == null) {
            instance = new EMGroupManager();
        }
        return instance;
    }

    /** Brings the kept groups up to date (joins and quits happen on the server); keeps them when that fails. */
    public void loadAllGroups() {
        if (EMChatManager.getInstance().token() != null) {
            try {
                getGroupsFromServer();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
    }

    public List<EMGroup> getAllGroups() {
        return groups;
    }

    public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
        List<EMGroup> fresh = new ArrayList<>();
        for (JsonElement e : ServerLink.call("easemob/groups", "token", EMChatManager.getInstance().token()).getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            List<String> members = new ArrayList<>();
            for (JsonElement m : g.getAsJsonArray("members")) {
                members.add(m.getAsString());
            }
            fresh.add(new EMGroup(g.get("groupid").getAsString(), g.get("name").getAsString(), members));
        }
        groups.clear();
        groups.addAll(fresh);
        return groups;
    }

    EMGroup getGroup(String groupId) {
        for (EMGroup group : groups) {
            if (group.getGroupId().equals(groupId)) {
                return group;
            }
        }
        return null;
    }

    void clear() {
        groups.clear();
    }
}
