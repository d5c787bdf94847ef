/* Part of the plain stand-in for the backend: the chat service's server side (accounts, per-user inboxes, groups, blacklists), spoken to by the com.easemob replacement. */
package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.Store.row;
import static server.Store.same;

/**
 * Tables: chat_users (username, password, nick), chat_sessions (token, username, device, ended), chat_messages
 * (id, from, to, chatType Chat|GroupChat, type, text, attributes, time), chat_inbox (user, msg),
 * chat_groups (groupid, name, owner, members), chat_blocks (owner, target, both).
 */
public final class ChatApi {
    private static final Gson GSON = new Gson();

    public static void register(Server s) {
        final Store db = s.store;
        s.route("easemob/login", req -> login(db, req.param("username"), req.param("password"), req.param("device", "")));
        s.route("easemob/logout", req -> db.delete("chat_sessions", r -> same(r.get("token"), req.param("token"))));
        s.route("easemob/send", req -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> msg = GSON.fromJson(req.param("msg"), LinkedHashMap.class);
            if (msg == null || msg.get("to") == null) {
                throw new Fail("消息为空");
            }
            msg.put("from", user(db, req));
            if (msg.get("id") == null) {
                msg.put("id", "s" + db.nextId("chat_messages"));
            }
            deliver(db, msg, true);
            return row("id", msg.get("id"), "time", msg.get("time"));
        });
        s.route("easemob/fetch", req -> {
            String user = user(db, req);
            List<Map<String, Object>> box = db.findAll("chat_inbox", "user", user);
            db.table("chat_inbox").removeAll(box);
            List<Map<String, Object>> messages = new ArrayList<>();
            for (Map<String, Object> r : box) {
                messages.add(db.find("chat_messages", "id", r.get("msg")));
            }
            return messages;
        });
        s.route("easemob/groups", req -> {
            String user = user(db, req);
            return db.where("chat_groups", g -> members(g).contains(user));
        });
        s.route("easemob/block_add", req -> {
            String owner = user(db, req);
            String target = req.param("username");
            db.delete("chat_blocks", r -> same(r.get("owner"), owner) && same(r.get("target"), target));
            return db.insert("chat_blocks", row("owner", owner, "target", target, "both", "true".equals(req.param("both"))));
        });
        s.route("easemob/block_del", req -> {
            String owner = user(db, req);
            return db.delete("chat_blocks", r -> same(r.get("owner"), owner) && same(r.get("target"), req.param("username")));
        });
        s.route("easemob/blocks", req -> {
            List<Object> targets = new ArrayList<>();
            for (Map<String, Object> r : db.findAll("chat_blocks", "owner", user(db, req))) {
                targets.add(r.get("target"));
            }
            return targets;
        });
        s.route("easemob/nick", req -> {
            db.find("chat_users", "username", user(db, req)).put("nick", req.param("nick"));
            return null;
        });
    }

    /**
     * A message from the server's side (e.g. from "admin"): to a user, or to every member when
     * to is a group id. Returns the message id; nobody gets it when the receiver blocks from.
     */
    public static String send(Store db, String from, String to, String text, Map<String, Object> attrs) {
        String id = "s" + db.nextId("chat_messages");
        String chatType = db.find("chat_groups", "groupid", to) != null ? "GroupChat" : "Chat";
        deliver(db, row("id", id, "from", from, "to", to, "chatType", chatType, "type", "TXT", "text", text,
                "attributes", attrs == null ? new LinkedHashMap<>() : attrs), false);
        return id;
    }

    /** A chat group owned (and joined) by owner, a chat username such as jabber5; returns its group id. */
    public static String createGroup(Store db, String name, String owner) {
        List<String> members = new ArrayList<>();
        members.add(owner);
        String groupId = String.valueOf(1000000 + db.nextId("chat_groups"));
        db.insert("chat_groups", row("groupid", groupId, "name", name, "owner", owner, "members", members));
        return groupId;
    }

    public static void joinGroup(Store db, String groupId, String username) {
        List<String> members = members(group(db, groupId));
        if (!members.contains(username)) {
            members.add(username);
        }
    }

    public static void leaveGroup(Store db, String groupId, String username) {
        members(group(db, groupId)).remove(username);
    }

    public static void deleteGroup(Store db, String groupId) {
        db.delete("chat_groups", g -> same(g.get("groupid"), groupId));
    }

    /** A new session; the user's sessions on other devices end (their next call is answered "conflict"). */
    private static Object login(Store db, String username, String password, String device) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new Fail("用户名或密码为空");
        }
        Map<String, Object> account = db.find("chat_users", "username", username);
        if (account == null) {
            // an app user has a chat account jabber<uid>; before any user exists every name is let in
            boolean known = username.startsWith("jabber") && db.find("users", "id", username.substring(6)) != null;
            if (!db.table("users").isEmpty() && !known) {
                throw new Fail("用户不存在");
            }
            account = db.insert("chat_users", row("username", username, "password", password));
        } else if (!password.equals(account.get("password"))) {
            throw new Fail("密码错误");
        }
        for (Map<String, Object> old : db.findAll("chat_sessions", "username", username)) {
            if (same(old.get("device"), device)) {
                db.table("chat_sessions").remove(old);
            } else {
                old.put("ended", true);
            }
        }
        String token = UUID.randomUUID().toString();
        db.insert("chat_sessions", row("token", token, "username", username, "device", device));
        return row("username", username, "token", token);
    }

    private static String user(Store db, Request req) {
        Map<String, Object> session = db.find("chat_sessions", "token", req.param("token"));
        if (session == null) {
            throw new Fail("未登录");
        } else if (Boolean.TRUE.equals(session.get("ended"))) {
            throw new Fail("conflict");
        }
        return (String) session.get("username");
    }

    /** Stores the message and puts it in each receiver's inbox; strict answers a refusal as Fail. */
    private static void deliver(Store db, Map<String, Object> msg, boolean strict) {
        String from = (String) msg.get("from");
        String to = String.valueOf(msg.get("to"));
        msg.put("time", System.currentTimeMillis());
        List<String> receivers = new ArrayList<>();
        if ("GroupChat".equals(msg.get("chatType"))) {
            Map<String, Object> group = db.find("chat_groups", "groupid", to);
            if (group == null || strict && !members(group).contains(from)) {
                throw new Fail("你不在该群中");
            }
            for (String member : members(group)) {
                if (!member.equals(from) && !blocks(db, member, from, false)) {
                    receivers.add(member);
                }
            }
        } else if (blocks(db, to, from, false) || blocks(db, from, to, true)) {
            if (strict) {
                throw new Fail("对方在黑名单中，消息未送达");
            }
        } else {
            receivers.add(to);
            // a consult relation between the two (asker and counsellor) keeps the newest text
            for (Map<String, Object> r : db.where("relations", x -> msg.get("text") != null
                    && (same("jabber" + x.get("uid"), from) && same("jabber" + x.get("master_id"), to)
                    || same("jabber" + x.get("uid"), to) && same("jabber" + x.get("master_id"), from)))) {
                r.put("last_msg", msg.get("text"));
            }
        }
        db.insert("chat_messages", msg);
        for (String receiver : receivers) {
            db.insert("chat_inbox", row("user", receiver, "msg", msg.get("id")));
        }
    }

    /** Whether owner blocked target (bothOnly: only a block both ways counts). */
    private static boolean blocks(Store db, String owner, String target, boolean bothOnly) {
        for (Map<String, Object> r : db.findAll("chat_blocks", "owner", owner)) {
            if (same(r.get("target"), target) && (!bothOnly || Boolean.TRUE.equals(r.get("both")))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> group(Store db, String groupId) {
        Map<String, Object> group = db.find("chat_groups", "groupid", groupId);
        if (group == null) {
            throw new Fail("群组不存在");
        }
        return group;
    }

    @SuppressWarnings("unchecked")
    private static List<String> members(Map<String, Object> group) {
        return (List<String>) group.get("members");
    }
}
