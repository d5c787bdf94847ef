/* Part of the replacement of the chat service's client (the client library can't be had): a chat party, user or group. */
package com.easemob.chat;

public class EMContact {
    protected final String username;

    EMContact(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
