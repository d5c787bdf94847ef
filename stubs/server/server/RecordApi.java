/* Part of the backend server replacement: the app's paths for mood records and sisters meet-ups (diandi/*, jiemeiyue/*). */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static server.Store.row;
import static server.Store.same;

/**
 * Tables: diandi (id, uid, cat_id, content, anonymous, dateline, photos [keys], state_id, city_id),
 * diandi_replies (id, diandi_id, uid, reply_id, reply_uid, root, content, dateline), diandi_praises (diandi_id, uid),
 * sisters (id, uid, title, start_time, state_id, city_id, addr, pay_type, detail_desc, dateline, photos [keys]),
 * sister_members (sid, uid, dateline), sister_replies (id, sid, uid, content, dateline), sister_collects (sid, uid).
 * Mood categories and hot cities are the server's own data below.
 */
public final class RecordApi {
    private static final String[] MOODS = {"开心", "难过", "愤怒", "平静", "思念", "迷茫"};
    private static final String[] PAY_TYPES = {"", "AA制", "我请客", "你请客"};
    // hot cities: id, province id, name, spell
    private static final List<String> HOT_CITIES = Arrays.asList("北京", "上海", "成都", "广州", "深圳");

    public static void register(Server s) {
        final Store db = s.store;
        db.putFile("diandi/cat_icon.png", icon());
        s.route("diandi/category_list", req -> {
            List<Map<String, Object>> cats = new ArrayList<>();
            for (int i = 0; i < MOODS.length; i++) {
                cats.add(row("id", i + 1, "name", MOODS[i], "icon", s.url("diandi/cat_icon.png")));
            }
            return cats;
        });
        s.route("diandi/hot_city", req -> {
            List<Map<String, Object>> hot = new ArrayList<>();
            // the hot cities as the area list holds them, with its ids
            for (String[] a : AccountApi.AREAS) {
                for (Map<String, Object> c : AccountApi.cities(a)) {
                    if (HOT_CITIES.contains(c.get("name"))) {
                        hot.add(c);
                    }
                }
            }
            List<Map<String, Object>> groups = new ArrayList<>();
            groups.add(row("key", "hotcity", "child", hot));
            for (Map<String, Object> c : hot) {
                String key = String.valueOf(c.get("spell")).substring(0, 1).toUpperCase();
                Map<String, Object> group = groups.stream().filter(g -> key.equals(g.get("key"))).findFirst().orElse(null);
                if (group == null) {
                    groups.add(group = row("key", key, "child", new ArrayList<Map<String, Object>>()));
                }
                ((List<Map<String, Object>>) group.get("child")).add(c);
            }
            return groups;
        });
        s.route("diandi/post", req -> {
            Map<String, Object> user = user(db, req.param("uid"));
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                throw new Fail("内容不能为空");
            }
            if (req.intParam("cat_id", 0) < 1 || req.intParam("cat_id", 0) > MOODS.length) {
                throw new Fail("请选择心情");
            }
            int id = db.nextId("diandi");
            List<String> photos = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
                byte[] pic = req.file("pic" + i);
                if (pic != null) {
                    String key = "diandi/photo/" + id + "_" + i + ".png";
                    db.putFile(key, pic);
                    photos.add(key);
                }
            }
            if (photos.size() > 8) {
                throw new Fail("最多只能上传8张图片");
            }
            db.insert("diandi", row("id", id, "uid", user.get("id"), "cat_id", req.param("cat_id"), "content", content,
                    "anonymous", "1".equals(req.param("anonymous")), "dateline", now(), "photos", photos,
                    "state_id", user.get("state_id"), "city_id", user.get("city_id")));
            return new Server.Ok("发布成功", null);
        });
        s.route("diandi/posts_list", req -> posts(s, req, db.where("diandi", d ->
                (req.param("state_id") == null || same(d.get("state_id"), req.param("state_id")))
                        && (req.param("city_id") == null || same(d.get("city_id"), req.param("city_id")))
                        && (req.param("cat_id") == null || same(d.get("cat_id"), req.param("cat_id"))))));
        s.route("diandi/collection_posts", req -> {
            user(db, req.param("uid"));
            return posts(s, req, db.where("diandi", d -> !(Boolean) d.get("anonymous")
                    && follows(db, req.param("uid"), d.get("uid"))));
        });
        s.route("diandi/my_posts", req -> {
            user(db, req.param("uid"));
            return posts(s, req, db.findAll("diandi", "uid", req.param("uid")));
        });
        s.route("diandi/praise", req -> {
            diandi(db, req.param("id"));
            user(db, req.param("uid"));
            if (!praised(db, req.param("id"), req.param("uid"))) {
                db.insert("diandi_praises", row("diandi_id", req.param("id"), "uid", req.param("uid")));
            }
            return new Server.Ok("点赞成功", null);
        });
        s.route("diandi/praise_del", req -> {
            db.delete("diandi_praises", p -> same(p.get("diandi_id"), req.param("id")) && same(p.get("uid"), req.param("uid")));
            return new Server.Ok("已取消点赞", null);
        });
        s.route("diandi/reply", req -> {
            Map<String, Object> d = diandi(db, req.param("id"));
            Map<String, Object> user = user(db, req.param("uid"));
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                throw new Fail("回复内容不能为空");
            }
            String to = req.param("reply_id", "0");
            Object root = "0";
            if (!"0".equals(to)) {
                Map<String, Object> target = db.find("diandi_replies", "id", to);
                if (target == null || !same(target.get("diandi_id"), d.get("id"))) {
                    throw new Fail("回复不存在");
                }
                root = same(target.get("root"), "0") ? target.get("id") : target.get("root");
            }
            Map<String, Object> r = db.insert("diandi_replies", row("diandi_id", d.get("id"), "uid", user.get("id"),
                    "reply_id", to, "reply_uid", req.param("reply_uid", "0"), "root", root, "content", content, "dateline", now()));
            return new Server.Ok("回复成功", reply(db, r));
        });
        s.route("diandi/del", req -> {
            Map<String, Object> d = diandi(db, req.param("id"));
            if (!same(d.get("uid"), req.param("uid"))) {
                throw new Fail("只能删除自己的记录");
            }
            db.delete("diandi", r -> r == d);
            db.delete("diandi_replies", r -> same(r.get("diandi_id"), d.get("id")));
            db.delete("diandi_praises", r -> same(r.get("diandi_id"), d.get("id")));
            return new Server.Ok("删除成功", null);
        });

        s.route("jiemeiyue/post", req -> {
            Map<String, Object> user = user(db, req.param("uid"));
            for (String field : new String[]{"title", "start_time", "addr", "pay_type", "detail_desc"}) {
                if (req.param(field, "").trim().isEmpty()) {
                    throw new Fail("请填写完整信息");
                }
            }
            long start;
            try {
                start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(req.param("start_time")).getTime() / 1000;
            } catch (ParseException e) {
                throw new Fail("时间格式不对");
            }
            int id = db.nextId("sisters");
            List<String> photos = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
                byte[] pic = req.file("pic" + i);
                if (pic != null) {
                    String key = "jiemeiyue/photo/" + id + "_" + i + ".png";
                    db.putFile(key, pic);
                    photos.add(key);
                }
            }
            if (photos.isEmpty()) {
                throw new Fail("请至少上传一张图片");
            }
            db.insert("sisters", row("id", id, "uid", user.get("id"), "title", req.param("title"), "start_time", start,
                    "state_id", req.param("state_id"), "city_id", req.param("city_id"), "addr", req.param("addr"),
                    "pay_type", req.intParam("pay_type", 0), "detail_desc", req.param("detail_desc"), "dateline", now(),
                    "photos", photos));
            db.insert("sister_members", row("sid", id, "uid", user.get("id"), "dateline", now()));
            return new Server.Ok("创建成功", null);
        });
        s.route("jiemeiyue/lists", req -> sisters(s, req, db.where("sisters",
                x -> !joined(db, x.get("id"), req.param("uid")))));
        s.route("jiemeiyue/joined", req -> {
            user(db, req.param("uid"));
            return sisters(s, req, db.where("sisters", x -> joined(db, x.get("id"), req.param("uid"))));
        });
        s.route("jiemeiyue/detail", req -> {
            Map<String, Object> x = sister(db, req.param("id"));
            Map<String, Object> item = sister(s, x, req.param("uid"));
            List<Map<String, Object>> photos = new ArrayList<>();
            for (String key : (List<String>) x.get("photos")) {
                photos.add(row("img", s.url(key)));
            }
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map<String, Object> m : db.findAll("sister_members", "sid", x.get("id"))) {
                Map<String, Object> u = db.find("users", "id", m.get("uid"));
                members.add(row("uid", String.valueOf(m.get("uid")), "user_name", u == null ? "" : u.get("username"),
                        "user_is_master", isMaster(u) ? "1" : ""));
            }
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, Object> r : db.findAll("sister_replies", "sid", x.get("id"))) {
                replies.add(sisterReply(db, r));
            }
            item.put("photos", photos);
            item.put("members_list", members);
            item.put("reply_list", replies);
            return item;
        });
        s.route("jiemeiyue/join", req -> {
            Map<String, Object> x = sister(db, req.param("id"));
            user(db, req.param("uid"));
            if (joined(db, x.get("id"), req.param("uid"))) {
                throw new Fail("您已经报名了");
            }
            if (expired(x)) {
                throw new Fail("活动已过期");
            }
            db.insert("sister_members", row("sid", x.get("id"), "uid", req.param("uid"), "dateline", now()));
            return new Server.Ok("报名成功", null);
        });
        s.route("jiemeiyue/cancel", req -> {
            Map<String, Object> x = sister(db, req.param("id"));
            if (db.delete("sister_members", m -> same(m.get("sid"), x.get("id")) && same(m.get("uid"), req.param("uid"))) == 0) {
                throw new Fail("您还没有报名");
            }
            return new Server.Ok("已取消报名", null);
        });
        s.route("jiemeiyue/collect", req -> {
            Map<String, Object> x = sister(db, req.param("id"));
            user(db, req.param("uid"));
            if (!collected(db, x.get("id"), req.param("uid"))) {
                db.insert("sister_collects", row("sid", x.get("id"), "uid", req.param("uid")));
            }
            return new Server.Ok("收藏成功", null);
        });
        s.route("jiemeiyue/collect_del", req -> {
            Map<String, Object> x = sister(db, req.param("id"));
            db.delete("sister_collects", c -> same(c.get("sid"), x.get("id")) && same(c.get("uid"), req.param("uid")));
            return new Server.Ok("已取消收藏", null);
        });
        s.route("jiemeiyue/reply", req -> {
            Map<String, Object> x = sister(db, req.param("id"));
            Map<String, Object> user = user(db, req.param("uid"));
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                throw new Fail("回复内容不能为空");
            }
            Map<String, Object> r = db.insert("sister_replies", row("sid", x.get("id"), "uid", user.get("id"),
                    "content", content, "dateline", now()));
            return new Server.Ok("评论成功", sisterReply(db, r));
        });
        s.route("jiemeiyue/delete", req -> {
            Map<String, Object> x = sister(db, req.param("id"));
            if (!same(x.get("uid"), req.param("uid"))) {
                throw new Fail("只能删除自己创建的活动");
            }
            db.delete("sisters", r -> r == x);
            for (String t : new String[]{"sister_members", "sister_replies", "sister_collects"}) {
                db.delete(t, r -> same(r.get("sid"), x.get("id")));
            }
            return new Server.Ok("删除成功", null);
        });
    }

    private static Map<String, Object> user(Store db, String uid) {
        Map<String, Object> user = uid == null ? null : db.find("users", "id", uid);
        if (user == null) {
            throw new Fail("请先登录");
        }
        return user;
    }

    private static boolean isMaster(Map<String, Object> user) {
        return user != null && "1".equals(user.get("master_active"));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static boolean follows(Store db, Object uid, Object target) {
        return !db.where("follows", f -> same(f.get("uid"), uid) && same(f.get("match_id"), target)).isEmpty();
    }

    private static List<Map<String, Object>> page(Request req, List<Map<String, Object>> rows) {
        Collections.reverse(rows); // newest first
        int n = req.intParam("n", 10);
        int from = Math.max(req.intParam("p", 1) - 1, 0) * n;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(from + n, rows.size()));
    }

    // ---- diandi ----

    private static Map<String, Object> diandi(Store db, String id) {
        Map<String, Object> d = db.find("diandi", "id", id);
        if (d == null) {
            throw new Fail("记录不存在");
        }
        return d;
    }

    private static boolean praised(Store db, Object id, Object uid) {
        return !db.where("diandi_praises", p -> same(p.get("diandi_id"), id) && same(p.get("uid"), uid)).isEmpty();
    }

    /** A page of records as DianDiItem, seen by the request's uid. */
    private static List<Map<String, Object>> posts(Server s, Request req, List<Map<String, Object>> rows) {
        return posts(s, req, rows, req.param("uid"));
    }

    /** A page of records as DianDiItem, seen by the viewer (user/profile's login_uid). */
    static List<Map<String, Object>> posts(Server s, Request req, List<Map<String, Object>> rows, String viewer) {
        Store db = s.store;
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> d : page(req, rows)) {
            Map<String, Object> u = db.find("users", "id", d.get("uid"));
            List<Map<String, Object>> photos = new ArrayList<>();
            for (String key : (List<String>) d.get("photos")) {
                photos.add(row("img", s.url(key)));
            }
            List<Map<String, Object>> replies = new ArrayList<>();
            List<Map<String, Object>> rs = db.findAll("diandi_replies", "diandi_id", d.get("id"));
            for (Map<String, Object> r : rs) {
                if (same(r.get("root"), "0")) {
                    List<Map<String, Object>> subs = new ArrayList<>();
                    for (Map<String, Object> sub : rs) {
                        if (same(sub.get("root"), r.get("id"))) {
                            subs.add(reply(db, sub));
                        }
                    }
                    Map<String, Object> reply = reply(db, r);
                    reply.put("sub_reply", subs);
                    replies.add(reply);
                }
            }
            boolean anonymous = (Boolean) d.get("anonymous");
            items.add(row("id", d.get("id"), "uid", String.valueOf(d.get("uid")), "username", anonymous ? "" : u.get("username"),
                    "sex", u.get("sex"), "is_master", isMaster(u) ? "1" : "0", "anonymous", anonymous,
                    "category", MOODS[Integer.parseInt(String.valueOf(d.get("cat_id"))) - 1], "content", d.get("content"),
                    "dateline", d.get("dateline"), "photo", photos.isEmpty() ? "" : photos.get(0).get("img"), "photos", photos,
                    "praise_total", String.valueOf(db.findAll("diandi_praises", "diandi_id", d.get("id")).size()),
                    "reply_total", String.valueOf(rs.size()), "praised", praised(db, d.get("id"), viewer),
                    "collected", follows(db, viewer, d.get("uid")), "replies", replies));
        }
        return items;
    }

    private static Map<String, Object> reply(Store db, Map<String, Object> r) {
        Map<String, Object> u = db.find("users", "id", r.get("uid"));
        Map<String, Object> to = db.find("users", "id", r.get("reply_uid"));
        return row("id", r.get("id"), "uid", String.valueOf(r.get("uid")), "username", u == null ? "" : u.get("username"),
                "reply_id", String.valueOf(r.get("reply_id")), "reply_username", to == null ? null : to.get("username"),
                "content", r.get("content"));
    }

    // ---- jiemeiyue ----

    private static Map<String, Object> sister(Store db, String id) {
        Map<String, Object> x = db.find("sisters", "id", id);
        if (x == null) {
            throw new Fail("活动不存在");
        }
        return x;
    }

    private static boolean joined(Store db, Object sid, Object uid) {
        return !db.where("sister_members", m -> same(m.get("sid"), sid) && same(m.get("uid"), uid)).isEmpty();
    }

    private static boolean collected(Store db, Object sid, Object uid) {
        return !db.where("sister_collects", c -> same(c.get("sid"), sid) && same(c.get("uid"), uid)).isEmpty();
    }

    private static boolean expired(Map<String, Object> x) {
        return (Long) x.get("start_time") < System.currentTimeMillis() / 1000;
    }

    private static List<Map<String, Object>> sisters(Server s, Request req, List<Map<String, Object>> rows) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> x : page(req, rows)) {
            items.add(sister(s, x, req.param("uid")));
        }
        return items;
    }

    /** A meet-up as SisterDateItem, seen by uid. */
    private static Map<String, Object> sister(Server s, Map<String, Object> x, String uid) {
        Store db = s.store;
        Map<String, Object> u = db.find("users", "id", x.get("uid"));
        List<String> photos = (List<String>) x.get("photos");
        int pay = (Integer) x.get("pay_type");
        return row("id", x.get("id"), "uid", String.valueOf(x.get("uid")), "title", x.get("title"),
                "start_time", String.valueOf(x.get("start_time")), "addr", x.get("addr"), "detail_desc", x.get("detail_desc"),
                "pay_type", pay > 0 && pay < PAY_TYPES.length ? PAY_TYPES[pay] : "",
                "reply_total", db.findAll("sister_replies", "sid", x.get("id")).size(),
                "collect_total", db.findAll("sister_collects", "sid", x.get("id")).size(),
                "joined_total", db.findAll("sister_members", "sid", x.get("id")).size(),
                "dateline", x.get("dateline"), "photo", s.url(photos.get(0)), "username", u == null ? "" : u.get("username"),
                "is_master", isMaster(u) ? "1" : "", "avatar", s.url("avatar/show/uid/" + x.get("uid")),
                "joined", joined(db, x.get("id"), uid), "collect", collected(db, x.get("id"), uid), "expired", expired(x));
    }

    private static Map<String, Object> sisterReply(Store db, Map<String, Object> r) {
        Map<String, Object> u = db.find("users", "id", r.get("uid"));
        return row("id", r.get("id"), "uid", String.valueOf(r.get("uid")), "username", u == null ? "" : u.get("username"),
                "user_is_master", isMaster(u) ? "1" : "", "dateline", r.get("dateline"), "content", r.get("content"));
    }

    /** A pink square, the mood categories' icon. */
    private static byte[] icon() {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, 0xF08CAA);
        img.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
