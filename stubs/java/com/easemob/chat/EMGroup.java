/* Part of the replacement of the chat service's client (the client library can't be had): a chat group the user is in. */
package com.easemob.chat;

import java.util.List;

public class EMGroup extends EMContact {
    private final String groupName;
    private final List<String> members;

    EMGroup(String groupId, String groupName, List<String> members) {
        super(groupId);
        this.groupName = groupName;
        this.members = members;
    }

    public String getGroupId() {
        return username;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getMembers() {
        return members;
    }
}
