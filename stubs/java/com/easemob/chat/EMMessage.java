/* Part of the replacement of the chat service's client (the client library can't be had): one chat message with its attributes. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE }

    public enum Direct { SEND, RECEIVE }

    public enum ChatType { Chat, GroupChat }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public Direct direct;
    public Status status = Status.CREATE;
    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String msgId = UUID.randomUUID().toString();
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private MessageBody body;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().currentUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, Direct.RECEIVE);
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        if (!attributes.containsKey(key)) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return String.valueOf(attributes.get(key));
    }

    public String getStringAttribute(String key, String def) {
        Object value = attributes.get(key);
        return value == null ? def : String.valueOf(value);
    }

    public boolean getBooleanAttribute(String key, boolean def) {
        Object value = attributes.get(key);
        return value == null ? def : Boolean.parseBoolean(String.valueOf(value));
    }

    /** The form a message travels in. */
    static final class Wire {
        String id, from, to, chatType, type, text;
        Map<String, Object> attributes;
        long time;
    }

    Wire toWire() {
        Wire w = new Wire();
        w.id = msgId;
        w.from = from;
        w.to = to;
        w.chatType = chatType.name();
        w.type = type.name();
        // Only a TextMessageBody's text travels. An image, voice, location or file body is dropped
        // here, so such a message arrives with no body, whereas the chat service's own client
        // delivers those contents too.
        w.text = body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : null;
        w.attributes = attributes;
        w.time = msgTime;
        return w;
    }

    static EMMessage received(Wire w) {
        EMMessage message = createReceiveMessage(Type.valueOf(w.type));
        message.msgId = w.id;
        message.from = w.from;
        message.to = w.to;
        message.chatType = ChatType.valueOf(w.chatType);
        message.msgTime = w.time;
        if (w.text != null) {
            message.body = new TextMessageBody(w.text);
        }
        if (w.attributes != null) {
            for (Map.Entry<String, Object> e : w.attributes.entrySet()) {
                Object v = e.getValue();
                // JSON numbers come back as doubles; whole ones are ints again
                boolean whole = v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) <= Integer.MAX_VALUE;
                message.attributes.put(e.getKey(), whole ? Integer.valueOf(((Double) v).intValue()) : v);
            }
        }
        return message;
    }
}
