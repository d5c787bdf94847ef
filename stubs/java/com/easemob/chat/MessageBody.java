/* Part of the replacement of the chat service's client (the client library can't be had): a message's content. */
package com.easemob.chat;

public abstract class MessageBody {
}
