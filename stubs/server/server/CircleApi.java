/* Part of the backend server replacement: the app's paths for circles and topics (miquan/*). */
package server;

import static server.Store.row;
import static server.Store.same;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class CircleApi {
    /** The circle categories: the server's own small list (id, name). */
    static final String[] CATEGORIES = { "情感", "婚姻", "亲子", "职场", "心理" };

    public static void register(Server s) {
        Store st = s.store;
        // the salon circle, which the app's 心灵沙龙 entry opens by its id and owner
        st.insert("circles", row("id", 1069, "uid", "1765", "name", "心灵沙龙", "intr", "聊聊心事，分享心得",
                "cat_id", 5, "pic", "", "dateline", now()));
        st.insert("circle_members", row("mid", 1069, "uid", "1765", "dateline", now()));
        s.route("miquan/category_list", req -> {
            List<Map<String, Object>> cats = new ArrayList<>();
            for (int i = 0; i < CATEGORIES.length; i++) {
                cats.add(row("id", i + 1, "name", CATEGORIES[i]));
            }
            return cats;
        });
        s.route("miquan/miquan_list", req -> {
            String uid = req.param("uid", "");
            String type = req.param("type");
            if ("mine".equals(type)) {
                return row("created", page(req, circles(s, uid, c -> same(c.get("uid"), uid))),
                        "joined", page(req, circles(s, uid, c -> member(st, c.get("id"), uid) != null)));
            }
            String name = req.param("name");
            String cat = req.param("cat_id");
            return page(req, circles(s, uid, c -> "recommend".equals(type) ? member(st, c.get("id"), uid) == null
                    : (name == null || ((String) c.get("name")).contains(name)) && (cat == null || same(c.get("cat_id"), cat))));
        });
        s.route("miquan/miquan_detail", req -> {
            Map<String, Object> c = circle(st, req.param("mid"));
            Map<String, Object> owner = st.find("users", "id", c.get("uid"));
            return row("id", c.get("id"), "pic", c.get("pic"), "name", c.get("name"), "intr", c.get("intr"),
                    "cat_name", CATEGORIES[(Integer) c.get("cat_id") - 1], "owner_id", String.valueOf(c.get("uid")),
                    "owner_name", owner == null ? "" : owner.get("username"));
        });
        s.route("miquan/create", req -> {
            String uid = user(st, req.param("uid"));
            String name = req.param("name", "").trim();
            int cat = req.intParam("cat_id", 0);
            if (name.isEmpty() || req.param("intr", "").trim().isEmpty() || cat < 1 || cat > CATEGORIES.length) {
                throw new Fail("请填写完整的米圈信息");
            }
            if (st.find("circles", "name", name) != null) {
                throw new Fail("该米圈名称已存在");
            }
            Map<String, Object> c = st.insert("circles", row("uid", uid, "name", name, "intr", req.param("intr"),
                    "cat_id", cat, "pic", "", "dateline", now()));
            byte[] pic = req.file("pic");
            if (pic != null) {
                String key = "miquan/pic/" + c.get("id");
                st.putFile(key, pic);
                c.put("pic", s.url(key));
            }
            st.insert("circle_members", row("mid", c.get("id"), "uid", uid, "dateline", now()));
            return new Server.Ok("创建成功", null);
        });
        s.route("miquan/miquan_member_act", req -> {
            String uid = user(st, req.param("uid"));
            Map<String, Object> c = circle(st, req.param("mid"));
            Object mid = c.get("id");
            boolean owner = same(c.get("uid"), uid);
            switch (req.param("act", "")) {
            case "join":
                if (member(st, mid, uid) != null) {
                    throw new Fail("你已经加入了该米圈");
                }
                st.insert("circle_members", row("mid", mid, "uid", uid, "dateline", now()));
                return new Server.Ok("加入成功", null);
            case "quit":
                if (owner) {
                    throw new Fail("圈主不能退出米圈");
                }
                if (st.delete("circle_members", m -> same(m.get("mid"), mid) && same(m.get("uid"), uid)) == 0) {
                    throw new Fail("你还没有加入该米圈");
                }
                return new Server.Ok("已退出米圈", null);
            case "reject":
                if (!owner) {
                    throw new Fail("只有圈主可以这样做");
                }
                for (Map<String, Object> t : st.findAll("threads", "mid", mid)) {
                    st.delete("thread_replies", r -> same(r.get("tid"), t.get("id")));
                }
                st.delete("threads", t -> same(t.get("mid"), mid));
                st.delete("circle_members", m -> same(m.get("mid"), mid));
                st.delete("circles", x -> x == c);
                return new Server.Ok("米圈已解散", null);
            default:
                throw new Fail("未知操作");
            }
        });
        s.route("miquan/miquan_members", req -> {
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map<String, Object> m : st.findAll("circle_members", "mid", circle(st, req.param("mid")).get("id"))) {
                Map<String, Object> u = st.find("users", "id", m.get("uid"));
                members.add(row("id", m.get("id"), "uid", String.valueOf(m.get("uid")), "user_name", name(u),
                        "user_avatar", avatar(s, m.get("uid")), "resume", u == null ? "" : u.get("resume"),
                        "dateline", String.valueOf(m.get("dateline"))));
            }
            return page(req, members);
        });
        s.route("miquan/thread_list", req -> {
            String uid = req.param("uid", "");
            Map<String, Object> c = circle(st, req.param("mid"));
            List<Map<String, Object>> all = st.where("threads", t -> same(t.get("mid"), c.get("id")));
            all.sort(Comparator.comparing((Map<String, Object> t) -> (Long) t.get("last_dateline"))
                    .thenComparing(t -> (Integer) t.get("id")).reversed());
            List<Map<String, Object>> top = new ArrayList<>();
            List<Map<String, Object>> list = new ArrayList<>();
            boolean hot = "hot".equals(req.param("cat"));
            for (Map<String, Object> t : all) {
                int replies = st.findAll("thread_replies", "tid", t.get("id")).size();
                if (Boolean.TRUE.equals(t.get("top"))) {
                    top.add(thread(s, t));
                } else if (!hot || replies > 0) {
                    list.add(thread(s, t));
                }
            }
            if (hot) {
                list.sort(Comparator.comparing(t -> -Integer.parseInt((String) t.get("reply_total"))));
            }
            return row("info", circleItem(s, c, uid), "top", req.intParam("p", 1) == 1 ? top : new ArrayList<>(),
                    "list", page(req, list));
        });
        s.route("miquan/thread_post", req -> {
            String uid = user(st, req.param("uid"));
            Map<String, Object> c = circle(st, req.param("mid"));
            if (member(st, c.get("id"), uid) == null) {
                throw new Fail("请先加入该米圈");
            }
            if (req.param("title", "").trim().isEmpty()) {
                throw new Fail("请填写标题");
            }
            Map<String, Object> t = st.insert("threads", row("mid", c.get("id"), "uid", uid, "title", req.param("title"),
                    "content", req.param("content", ""), "anonymous", "1".equals(req.param("anonymous")), "top", false,
                    "last_dateline", now()));
            List<Map<String, Object>> photos = new ArrayList<>();
            for (int i = 0; req.file("pic" + i) != null; i++) {
                String key = "miquan/thread/" + t.get("id") + "/" + i;
                st.putFile(key, req.file("pic" + i));
                photos.add(row("img", s.url(key)));
            }
            t.put("photos", photos);
            return new Server.Ok("发布成功", null);
        });
        s.route("miquan/thread_info", req -> thread(s, thread(st, req.param("tid"))));
        s.route("miquan/users_thread_list", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : st.findAll("threads", "uid", req.param("uid"))) {
                list.add(0, thread(s, t));
            }
            return page(req, list);
        });
        s.route("miquan/thread_digest", req -> {
            Map<String, Object> t = thread(st, req.param("tid"));
            owner(st, t.get("mid"), req.param("uid"));
            boolean top = "1".equals(req.param("top"));
            t.put("top", top);
            return new Server.Ok(top ? "置顶成功" : "已取消置顶", null);
        });
        s.route("miquan/thread_delete", req -> {
            Map<String, Object> t = thread(st, req.param("tid"));
            if (!same(t.get("uid"), req.param("uid"))) {
                owner(st, t.get("mid"), req.param("uid"));
            }
            st.delete("thread_replies", r -> same(r.get("tid"), t.get("id")));
            st.delete("threads", x -> x == t);
            return new Server.Ok("删除成功", null);
        });
        s.route("miquan/thread_reply_list", req -> {
            Map<String, Object> t = thread(st, req.param("tid"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : st.where("thread_replies", r -> same(r.get("tid"), t.get("id")) && same(r.get("reply_id"), 0))) {
                list.add(reply(s, r, t));
            }
            return page(req, list);
        });
        s.route("miquan/thread_reply", req -> {
            String uid = user(st, req.param("uid"));
            Map<String, Object> t = thread(st, req.param("tid"));
            if (req.param("content", "").trim().isEmpty()) {
                throw new Fail("回复内容不能为空");
            }
            Object parent = 0;
            if (!same(req.param("reply_id", "0"), 0)) {
                Map<String, Object> p = st.find("thread_replies", "id", req.param("reply_id"));
                if (p == null || !same(p.get("tid"), t.get("id"))) {
                    throw new Fail("该回复不存在");
                }
                // a reply to a sub-reply goes under the same top-level reply
                parent = same(p.get("reply_id"), 0) ? p.get("id") : p.get("reply_id");
            }
            Map<String, Object> r = st.insert("thread_replies", row("tid", t.get("id"), "reply_id", parent, "uid", uid,
                    "content", req.param("content"), "dateline", now()));
            t.put("last_dateline", now());
            if (!same(t.get("uid"), uid)) {
                // the topic's author hears of it in News: ids = topic id, top-level reply id, title
                ChatApi.send(st, "admin", "jabber" + t.get("uid"), name(st.find("users", "id", uid)) + "回复了你的话题",
                        row("type", "miquan_reply", "ids", t.get("id") + "," + (same(parent, 0) ? r.get("id") : parent) + "," + t.get("title")));
            }
            return new Server.Ok("回复成功", reply(s, r, t));
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static List<Map<String, Object>> page(Request req, List<Map<String, Object>> all) {
        int n = Math.max(req.intParam("n", 10), 1);
        int from = Math.max(req.intParam("p", 1) - 1, 0) * n;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(from + n, all.size())));
    }

    /** The logged-in user's id, refused when it names nobody. */
    private static String user(Store st, String uid) {
        if (uid == null || st.find("users", "id", uid) == null) {
            throw new Fail("请先登录");
        }
        return uid;
    }

    private static Map<String, Object> circle(Store st, String mid) {
        Map<String, Object> c = st.find("circles", "id", mid);
        if (c == null) {
            throw new Fail("该米圈不存在");
        }
        return c;
    }

    private static Map<String, Object> thread(Store st, String tid) {
        Map<String, Object> t = st.find("threads", "id", tid);
        if (t == null) {
            throw new Fail("该话题不存在或已删除");
        }
        return t;
    }

    private static void owner(Store st, Object mid, String uid) {
        if (!same(circle(st, String.valueOf(mid)).get("uid"), uid)) {
            throw new Fail("只有圈主可以这样做");
        }
    }

    private static Map<String, Object> member(Store st, Object mid, String uid) {
        for (Map<String, Object> m : st.findAll("circle_members", "mid", mid)) {
            if (same(m.get("uid"), uid)) {
                return m;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> circles(Server s, String uid, java.util.function.Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : s.store.where("circles", test)) {
            list.add(0, circleItem(s, c, uid));
        }
        return list;
    }

    /** A circle as a list row (MiQuanItem), grade "2" owner, "1" member, "0" neither. */
    private static Map<String, Object> circleItem(Server s, Map<String, Object> c, String uid) {
        Map<String, Object> owner = s.store.find("users", "id", c.get("uid"));
        String grade = same(c.get("uid"), uid) ? "2" : member(s.store, c.get("id"), uid) != null ? "1" : "0";
        return row("id", c.get("id"), "uid", String.valueOf(c.get("uid")), "name", c.get("name"), "intr", c.get("intr"),
                "pic", c.get("pic"), "grade", grade, "user_is_master", master(owner));
    }

    private static Map<String, Object> thread(Server s, Map<String, Object> t) {
        Map<String, Object> u = s.store.find("users", "id", t.get("uid"));
        return row("id", t.get("id"), "mid", String.valueOf(t.get("mid")),
                "uid", String.valueOf(t.get("uid")), "title", t.get("title"), "content", t.get("content"),
                "user_name", name(u), "user_sex", u == null ? "1" : u.get("sex"), "user_avatar", avatar(s, t.get("uid")),
                "user_is_master", master(u), "anonymous", t.get("anonymous"),
                "last_dateline", String.valueOf(t.get("last_dateline")),
                "reply_total", String.valueOf(s.store.findAll("thread_replies", "tid", t.get("id")).size()),
                "photos", t.get("photos"));
    }

    private static Map<String, Object> reply(Server s, Map<String, Object> r, Map<String, Object> t) {
        Map<String, Object> u = s.store.find("users", "id", r.get("uid"));
        List<Map<String, Object>> subs = new ArrayList<>();
        for (Map<String, Object> sub : s.store.findAll("thread_replies", "reply_id", r.get("id"))) {
            subs.add(reply(s, sub, t));
        }
        // the topic's author stays anonymous in its replies when the topic is anonymous
        return row("id", r.get("id"), "uid", String.valueOf(r.get("uid")), "username", name(u),
                "user_is_master", master(u), "anonymous", Boolean.TRUE.equals(t.get("anonymous")) && same(t.get("uid"), r.get("uid")),
                "dateline", String.valueOf(r.get("dateline")), "content", r.get("content"), "sub_reply", subs);
    }

    private static String name(Map<String, Object> u) {
        return u == null ? "" : String.valueOf(u.get("username"));
    }

    private static String avatar(Server s, Object uid) {
        return s.baseUrl() + "avatar/show/uid/" + uid;
    }

    /** "1" for an approved counsellor, else "" (the reply screen takes any non-empty flag for one). */
    private static String master(Map<String, Object> u) {
        return u != null && "1".equals(u.get("master_active")) ? "1" : "";
    }
}
