/* Replacement of the chat service's client (the client library can't be had): login, sending through the server replacement, polling it for incoming messages, local conversations. */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.joesupper.core.android.ActivityGlobal;

public class EMChatManager {
    private static EMChatManager instance;
    /** onDisconnected's code when the server can't be reached. */
    private static final int NO_CONNECTION = -1001;
    /** Each user's conversations, kept while the process lives, like the client's local store. */
    private final Map<String, Hashtable<String, EMConversation>> stored = new HashMap<>();
    private Hashtable<String, EMConversation> conversations = new Hashtable<>();
    private EMChatOptions chatOptions = new EMChatOptions();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "chat");
        t.setDaemon(true);
        return t;
    });
    private final Object wake = new Object();
    /** This client's device id: a new login here replaces its own session instead of ending it as a conflict. */
    private final String device = UUID.randomUUID().toString();
    private final List<EMConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String user;
    private volatile String token;
    private volatile boolean connected;
    private Thread poller;
    private final LinkedList<Intent> broadcasts = new LinkedList<>();
    private boolean broadcasting;

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    String currentUser() {
        return user;
    }

    String token() {
        return token;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        worker.execute(() -> {
            try {
                JsonObject session = ServerLink.call("easemob/login", "username", username, "password", password, "device", device).getAsJsonObject();
                synchronized (this) {
                    if (!username.equals(user)) {
                        conversations = stored.computeIfAbsent(username, k -> new Hashtable<>());
                    }
                    user = username;
                    token = session.get("token").getAsString();
                    if (poller == null) {
                        poller = new Thread(this::poll, "chat-poll");
                        poller.setDaemon(true);
                        poller.start();
                    }
                }
                setConnected(true, 0);
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (EaseMobException e) {
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }
        });
    }

    public void logout() {
        final String oldToken;
        synchronized (this) {
            oldToken = token;
            token = null;
            user = null;
            connected = false;
            conversations = new Hashtable<>();
        }
        EMGroupManager.getInstance().clear();
        EMContactManager.getInstance().clear();
        activityResumed();
        if (oldToken != null) {
            worker.execute(() -> {
                try {
                    ServerLink.call("easemob/logout", "token", oldToken);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public boolean isConnected() {
        return token != null && connected;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        listeners.add(listener);
    }

    private void setConnected(boolean now, int error) {
        boolean was = connected;
        connected = now;
        for (EMConnectionListener listener : listeners) {
            if (now && !was) {
                listener.onConnected();
            } else if (!now && was) {
                listener.onDisconnected(error);
            }
        }
    }

    /** The app came to the front: fetch now rather than at the next poll. */
    public void activityResumed() {
        synchronized (wake) {
            wake.notifyAll();
        }
    }

    /**
     * Polls the server every 500 ms, or sooner when activityResumed wakes it, where the Easemob
     * client keeps an open connection that the server pushes messages over. A "conflict" clears
     * the token, so the next loop ends polling.
     */
    private void poll() {
        while (true) {
            String polled;
            synchronized (this) {
                if (token == null) {
                    poller = null;
                    return;
                }
                polled = token;
            }
            try {
                fetch();
                setConnected(true, 0);
            } catch (EaseMobException e) {
                if (!polled.equals(token)) {
                    continue; // a new login or a logout replaced the session meanwhile
                }
                boolean conflict = "conflict".equals(e.getMessage()); // the server's word for a newer login elsewhere
                if (conflict) {
                    token = null;
                }
                setConnected(false, conflict ? EMError.CONNECTION_CONFLICT : NO_CONNECTION);
            }
            synchronized (wake) {
                try {
                    wake.wait(500);
                } catch (InterruptedException e) {
                    synchronized (this) {
                        poller = null;
                    }
                    return;
                }
            }
        }
    }

    /** Takes the user's new messages from the server into the conversations, then broadcasts each. */
    private void fetch() throws EaseMobException {
        final Hashtable<String, EMConversation> into = conversations;
        final String me = user;
        JsonElement data = ServerLink.call("easemob/fetch", "token", token);
        final List<EMMessage> messages = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray()) {
            messages.add(EMMessage.received(ServerLink.GSON.fromJson(e, EMMessage.Wire.class)));
        }
        if (messages.isEmpty()) {
            return;
        }
        onMain(() -> {
            Context context = ActivityGlobal.getContext();
            for (EMMessage message : messages) {
                boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
                conversationIn(into, group ? message.getTo() : message.getFrom(), group).addMessage(message);
                if (context != null && me != null && me.equals(user)) {
                    Intent intent = new Intent(getNewMessageBroadcastAction());
                    intent.putExtra("msgid", message.getMsgId());
                    intent.putExtra("from", message.getFrom());
                    broadcasts.add(intent);
                }
            }
            if (!broadcasting) {
                nextBroadcast(context);
            }
        });
    }

    /** Ordered broadcasts go one at a time (main thread): the next once every receiver had this one and the main thread is idle. */
    private void nextBroadcast(final Context context) {
        Intent intent = broadcasts.poll();
        broadcasting = intent != null;
        if (intent != null) {
            context.sendOrderedBroadcast(intent, null);
            Looper.myQueue().addIdleHandler(() -> {
                nextBroadcast(context);
                return false;
            });
        }
    }

    private static void onMain(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null || main.getThread() == Thread.currentThread()) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    /** Fetches what waits on the server now (conversations themselves live in memory). */
    public void loadAllConversations() {
        if (token != null) {
            try {
                fetch();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        conversationIn(conversations, message.getTo(), group).addMessage(message);
        message.status = EMMessage.Status.INPROGRESS;
        final String sendToken = token;
        worker.execute(() -> {
            try {
                ServerLink.call("easemob/send", "token", sendToken, "msg", ServerLink.GSON.toJson(message.toWire()));
                message.status = EMMessage.Status.SUCCESS;
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (EaseMobException e) {
                message.status = EMMessage.Status.FAIL;
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }
        });
    }

    public boolean updateCurrentUserNick(String nick) {
        try {
            ServerLink.call("easemob/nick", "token", token, "nick", nick);
            return true;
        } catch (EaseMobException e) {
            return false;
        }
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg";
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public EMConversation getConversation(String username) {
        return conversationIn(conversations, username, EMGroupManager.getInstance().getGroup(username) != null);
    }

    private static EMConversation conversationIn(Hashtable<String, EMConversation> table, String username, boolean group) {
        synchronized (table) {
            EMConversation conversation = table.get(username);
            if (conversation == null) {
                conversation = new EMConversation(username, group);
                table.put(username, conversation);
            }
            conversation.group |= group;
            return conversation;
        }
    }

    /**
     * Only drops the in-memory conversation, where the Easemob client also deletes its messages
     * from its local database.
     */
    public boolean deleteConversation(String username) {
        return conversations.remove(username) != null;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void setChatOptions(EMChatOptions chatOptions) {
        this.chatOptions = chatOptions;
    }
}
