/* Part of the backend server replacement: the app's paths for groups (miqun/*). */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Store.row;
import static server.Store.same;

/**
 * Tables: group_cats (id, name); groups (id, group_id = its chat group, name, cat_id, intr, pic, type 0 open /
 * 1 checked, uid = manager, dateline); group_members (miqun_id, uid, dateline); group_applies (id, uid,
 * miqun_id, msg, dateline, active -1 refused / 0 waiting / 1 accepted).
 */
public final class GroupApi {

    public static void register(Server s) {
        final Store db = s.store;
        for (String cat : new String[] { "情感交流", "婚姻家庭", "心理成长", "兴趣爱好" }) {
            db.insert("group_cats", row("name", cat));
        }
        s.route("miqun/category_list", req -> db.table("group_cats"));
        s.route("miqun/miqun_list", req -> {
            String uid = req.param("uid");
            if ("mine".equals(req.param("type"))) {
                List<Object> created = new ArrayList<>();
                List<Object> joined = new ArrayList<>();
                for (Map<String, Object> g : newestFirst(db.table("groups"))) {
                    int grade = grade(db, g, uid);
                    if (grade == 2) {
                        created.add(item(db, g, uid));
                    } else if (grade == 1) {
                        joined.add(item(db, g, uid));
                    }
                }
                // the created groups come with the first page only
                return row("created", req.intParam("p", 1) <= 1 ? created : new ArrayList<>(), "joined", page(joined, req));
            }
            String name = req.param("name");
            String cat = req.param("cat_id");
            boolean recommend = "recommend".equals(req.param("type"));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> g : newestFirst(db.table("groups"))) {
                if ((!recommend || grade(db, g, uid) == 0) && (cat == null || same(g.get("cat_id"), cat))
                        && (name == null || String.valueOf(g.get("name")).contains(name))) {
                    items.add(item(db, g, uid));
                }
            }
            return page(items, req);
        });
        s.route("miqun/create", req -> {
            String uid = user(db, req.param("uid"));
            String name = req.param("name", "").trim();
            if (name.isEmpty() || req.param("intr", "").trim().isEmpty() || db.find("group_cats", "id", req.param("cat_id")) == null) {
                throw new Fail("请填写完整的群资料");
            }
            if (db.find("groups", "name", name) != null) {
                throw new Fail("该群名称已存在");
            }
            String groupId = ChatApi.createGroup(db, name, "jabber" + uid);
            String pic = "";
            if (req.file("pic") != null) {
                db.putFile("avatar/show/groupid/" + groupId, req.file("pic"));
                pic = s.url("avatar/show/groupid/" + groupId);
            }
            Map<String, Object> g = db.insert("groups", row("group_id", groupId, "name", name, "cat_id", req.param("cat_id"),
                    "intr", req.param("intr"), "pic", pic, "type", req.intParam("type", 0), "uid", uid, "dateline", now()));
            db.insert("group_members", row("miqun_id", g.get("id"), "uid", uid, "dateline", now()));
            return new Server.Ok("创建成功", null);
        });
        s.route("miqun/miqun_member_act", req -> {
            String uid = user(db, req.param("uid"));
            Map<String, Object> g = group(db, req.param("miqun_id"));
            String member = req.param("member_uid", uid);
            String act = req.param("act", "");
            if ("join".equals(act)) {
                if (grade(db, g, uid) != 0) {
                    throw new Fail("你已经在该群中");
                }
                if (same(g.get("type"), 1)) {
                    db.delete("group_applies", a -> same(a.get("uid"), uid) && same(a.get("miqun_id"), g.get("id")) && same(a.get("active"), 0));
                    db.insert("group_applies", row("uid", uid, "miqun_id", g.get("id"), "msg", req.param("msg", ""), "dateline", now(), "active", 0));
                    Map<String, Object> applicant = db.find("users", "id", uid);
                    ChatApi.send(db, "admin", "jabber" + g.get("uid"), applicant.get("username") + "申请加入" + g.get("name"),
                            row("type", "miqun_apply"));
                    return new Server.Ok("申请已发送，请等待群主审核", null);
                }
                join(db, g, uid);
                return new Server.Ok("加入成功", null);
            } else if ("quit".equals(act) || "reject".equals(act)) {
                boolean quit = "quit".equals(act);
                if (quit ? grade(db, g, uid) != 1 : grade(db, g, uid) != 2 || grade(db, g, member) != 1) {
                    throw new Fail(quit ? "你不是该群成员" : "没有权限");
                }
                String who = quit ? uid : member;
                db.delete("group_members", m -> same(m.get("miqun_id"), g.get("id")) && same(m.get("uid"), who));
                ChatApi.leaveGroup(db, (String) g.get("group_id"), "jabber" + who);
                return new Server.Ok(quit ? "已退出该群" : "已移出该群", null);
            }
            throw new Fail("未知操作");
        });
        s.route("miqun/miqun_delete", req -> {
            String uid = user(db, req.param("uid"));
            Map<String, Object> g = group(db, req.param("miqun_id"));
            if (grade(db, g, uid) != 2) {
                throw new Fail("没有权限");
            }
            db.table("groups").remove(g);
            db.delete("group_members", m -> same(m.get("miqun_id"), g.get("id")));
            db.delete("group_applies", a -> same(a.get("miqun_id"), g.get("id")));
            ChatApi.deleteGroup(db, (String) g.get("group_id"));
            return new Server.Ok("该群已解散", null);
        });
        s.route("miqun/miqun_info", req -> {
            Map<String, Object> g = db.find("groups", "group_id", req.param("group_id"));
            if (g == null) {
                throw new Fail("该群不存在");
            }
            List<Object> members = new ArrayList<>();
            for (Map<String, Object> m : db.findAll("group_members", "miqun_id", g.get("id"))) {
                Map<String, Object> u = db.find("users", "id", m.get("uid"));
                members.add(row("uid", String.valueOf(m.get("uid")), "user_name", u == null ? "" : u.get("username"),
                        "user_is_master", u == null ? "" : u.get("master_active")));
            }
            return row("miqun_info", item(db, g, req.param("uid")), "members", page(members, req));
        });
        s.route("miqun/miqun_apply_list", req -> {
            String uid = user(db, req.param("uid"));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> a : newestFirst(db.table("group_applies"))) {
                Map<String, Object> g = db.find("groups", "id", a.get("miqun_id"));
                if (g != null && same(g.get("uid"), uid)) {
                    Map<String, Object> u = db.find("users", "id", a.get("uid"));
                    items.add(row("uid", String.valueOf(a.get("uid")), "msg", a.get("msg"), "dateline", a.get("dateline"),
                            "miqun_id", String.valueOf(g.get("id")), "miqun_name", g.get("name"),
                            "pic", s.baseUrl() + "avatar/show/uid/" + a.get("uid"), "user_name", u.get("username"),
                            "user_is_master", u.get("master_active"), "active", a.get("active")));
                }
            }
            return page(items, req);
        });
        s.route("miqun/miqun_apply_appove", req -> {
            String uid = user(db, req.param("uid"));
            String act = req.param("act", "");
            if ("clean".equals(act)) {
                db.delete("group_applies", a -> { Map<String, Object> g = db.find("groups", "id", a.get("miqun_id")); return g == null || same(g.get("uid"), uid); });
                return new Server.Ok("已清空", null);
            }
            Map<String, Object> g = group(db, req.param("miqun_id"));
            if (!same(g.get("uid"), uid)) {
                throw new Fail("没有权限");
            }
            Map<String, Object> apply = null;
            for (Map<String, Object> a : db.findAll("group_applies", "miqun_id", g.get("id"))) {
                if (same(a.get("uid"), req.param("apply_uid"))) {
                    apply = a;
                }
            }
            if (apply == null) {
                throw new Fail("该申请不存在");
            }
            if ("del".equals(act)) {
                db.table("group_applies").remove(apply);
                return new Server.Ok("已删除", null);
            } else if ("accept".equals(act)) {
                if (grade(db, g, req.param("apply_uid")) == 0) {
                    join(db, g, req.param("apply_uid"));
                }
                apply.put("active", 1);
                return new Server.Ok("已同意", null);
            } else if ("reject".equals(act)) {
                apply.put("active", -1);
                return new Server.Ok("已拒绝", null);
            }
            throw new Fail("未知操作");
        });
    }

    private static void join(Store db, Map<String, Object> g, String uid) {
        db.insert("group_members", row("miqun_id", g.get("id"), "uid", uid, "dateline", now()));
        ChatApi.joinGroup(db, (String) g.get("group_id"), "jabber" + uid);
    }

    /** 2 the manager, 1 a member, 0 not in the group. */
    private static int grade(Store db, Map<String, Object> g, String uid) {
        if (same(g.get("uid"), uid)) {
            return 2;
        }
        return db.where("group_members", m -> same(m.get("miqun_id"), g.get("id")) && same(m.get("uid"), uid)).isEmpty() ? 0 : 1;
    }

    private static Map<String, Object> item(Store db, Map<String, Object> g, String uid) {
        return row("id", g.get("id"), "group_id", g.get("group_id"), "name", g.get("name"), "intr", g.get("intr"),
                "pic", g.get("pic"), "type", g.get("type"), "grade", grade(db, g, uid),
                "member_total", String.valueOf(db.findAll("group_members", "miqun_id", g.get("id")).size()));
    }

    private static Map<String, Object> group(Store db, String id) {
        Map<String, Object> g = db.find("groups", "id", id);
        if (g == null) {
            throw new Fail("该群不存在");
        }
        return g;
    }

    private static String user(Store db, String uid) {
        if (uid == null || db.find("users", "id", uid) == null) {
            throw new Fail("请先登录");
        }
        return uid;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> copy = new ArrayList<>(rows);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Page p (from 1) of n rows. */
    private static List<Object> page(List<Object> rows, Request req) {
        int n = Math.max(req.intParam("n", 10), 1);
        int from = Math.min((Math.max(req.intParam("p", 1), 1) - 1) * n, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + n, rows.size())));
    }
}
