/* Replacement of the chat service client's connection listener (the client library can't be had): told when the link to the chat server comes and goes. */
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
