/* Part of the backend server replacement: the app's paths for accounts, profiles, settings, blacklist, options, areas, reports, feedback (user/*, block/*, system/*, report/*, feedback/*). */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Store.row;
import static server.Store.same;

/**
 * Tables: users (see the brief), blocks (uid, match_id, dateline), reports (uid, prof_id, type, content,
 * pictures), feedbacks (uid, content, dateline). Options and areas are the server's own fixed data.
 */
public final class AccountApi {
    static final Map<String, String[]> OPTIONS = new LinkedHashMap<>();
    // province: id, name, spell; then its cities: id, name, spell ...
    static final String[][] AREAS = {
            { "1", "北京", "B", "1", "北京", "B" },
            { "2", "广东", "G", "2", "广州", "G", "3", "深圳", "S" },
            { "3", "上海", "S", "4", "上海", "S" },
            { "4", "四川", "S", "5", "成都", "C" },
            { "5", "浙江", "Z", "6", "杭州", "H", "7", "宁波", "N" } };

    static {
        OPTIONS.put("sex", new String[] { "女", "男" });
        OPTIONS.put("marital", new String[] { "单身", "恋爱中", "已婚", "离异" });
        OPTIONS.put("report_type", new String[] { "色情低俗", "广告骚扰", "欺诈骗钱", "人身攻击", "其他" });
        OPTIONS.put("zhensuo_question_type", new String[] { "婚姻", "恋爱", "情感", "家庭" });
        OPTIONS.put("zhensuo_master_occupation", new String[] { "心理咨询师", "婚姻家庭咨询师", "情感专家" });
        OPTIONS.put("zhensuo_master_skill", new String[] { "婚姻挽救", "恋爱技巧", "情绪疏导" });
        OPTIONS.put("pay_type", new String[] { "AA制", "我请客", "免费" });
    }

    public static void register(Server s) {
        final Store db = s.store;
        s.route("system/get_option", req -> {
            String[] names = OPTIONS.get(req.param("type", ""));
            if (names == null) {
                throw new Fail("没有这个选项");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                list.add(row("id", i + 1, "name", names[i]));
            }
            return list;
        });
        s.route("system/get_city", req -> {
            List<Map<String, Object>> states = new ArrayList<>();
            for (String[] a : AREAS) {
                states.add(row("id", Integer.parseInt(a[0]), "name", a[1], "pid", "0", "spell", a[2], "child", cities(a)));
            }
            return states;
        });

        s.route("user/username_check", req -> {
            String name = req.param("username", "").trim();
            if (name.isEmpty() || db.find("users", "username", name) != null) {
                throw new Fail("该用户名已存在");
            }
            return new Server.Ok("用户名可以使用", null);
        });
        s.route("user/user_add", req -> {
            String name = req.param("username", "").trim();
            String openid = req.param("openid");
            if (name.isEmpty() || db.find("users", "username", name) != null) {
                throw new Fail("该用户名已存在");
            }
            if (openid == null && req.param("password", "").isEmpty()) {
                throw new Fail("密码不能为空");
            }
            if (openid != null && openid.isEmpty()) {
                throw new Fail("第三方账号无效");
            }
            Map<String, Object> u = db.insert("users", row("username", name, "password", req.param("password"),
                    "sex", req.param("sex", "1"), "marital", req.param("marital", ""), "resume", req.param("resume", ""),
                    "avatar", null, "email", null, "mail_bind", 0, "master_active", "", "msg_notify_flag", 1,
                    "flag_sys_notify", 1, "cat", req.intParam("cat", openid == null ? 0 : 1), "openid", openid));
            area(u, req.param("state_id"), req.param("city_id"));
            if (req.file("headimg") != null) {
                avatar(s, u, req.file("headimg"));
            }
            return new Server.Ok("注册成功", row("uid", String.valueOf(u.get("id")), "user_name", name, "user_is_master", "0"));
        });
        s.route("user/user_login", req -> {
            Map<String, Object> u = db.find("users", "username", req.param("username", ""));
            if (u == null || u.get("password") == null || !same(u.get("password"), req.param("password"))) {
                throw new Fail("用户名或密码错误");
            }
            return new Server.Ok("登录成功", info(u));
        });
        s.route("user/openid_use", req -> {
            String openid = req.param("openid", "");
            List<Map<String, Object>> found = db.where("users", r -> !openid.isEmpty() && same(r.get("openid"), openid)
                    && same(r.get("cat"), req.param("cat")));
            if (found.isEmpty()) {
                throw new Fail("该账号尚未注册");
            }
            return new Server.Ok("登录成功", info(found.get(0)));
        });
        s.route("user/profile", req -> {
            Map<String, Object> u = user(db, req.param("uid"));
            String me = req.param("login_uid");
            List<Map<String, Object>> page = RecordApi.posts(s, req, db.findAll("diandi", "uid", u.get("id")), me);
            boolean followed = !db.where("follows", r -> same(r.get("uid"), me) && same(r.get("match_id"), u.get("id"))).isEmpty();
            return row("user_info", info(u), "followed", followed ? 1 : 0,
                    "fans_total", db.findAll("follows", "match_id", u.get("id")).size(), "diandi_posts", page);
        });
        s.route("user/head_upload", req -> {
            Map<String, Object> u = user(db, req.param("uid"));
            byte[] img = req.file("headimg");
            if (img == null) {
                throw new Fail("请选择头像");
            }
            return new Server.Ok("头像上传成功", avatar(s, u, img));
        });
        s.route("user/profile_update", req -> {
            Map<String, Object> u = user(db, req.param("uid"));
            String name = req.param("username");
            if (name != null) {
                Map<String, Object> other = db.find("users", "username", name.trim());
                if (name.trim().isEmpty() || other != null && other != u) {
                    throw new Fail("该用户名已存在");
                }
                u.put("username", name.trim());
            }
            for (String f : new String[] { "sex", "marital", "resume" }) {
                if (req.param(f) != null) {
                    u.put(f, req.param(f));
                }
            }
            if (req.param("msg_notify_flag") != null) {
                u.put("msg_notify_flag", req.intParam("msg_notify_flag", 1));
            }
            if (req.param("state_id") != null || req.param("city_id") != null) {
                area(u, req.param("state_id"), req.param("city_id"));
            }
            return new Server.Ok("修改成功", null);
        });
        s.route("user/password_change", req -> {
            Map<String, Object> u = user(db, req.param("uid"));
            String news = req.param("new", "");
            if (!same(u.get("password"), req.param("old"))) {
                throw new Fail("旧密码错误");
            } else if (news.length() < 6 || news.length() > 8) {
                throw new Fail("新密码最少6个字符，不超过8个字符");
            } else if (!news.equals(req.param("confirm"))) {
                throw new Fail("两次输入的密码不匹配");
            }
            u.put("password", news);
            return new Server.Ok("密码修改成功", null);
        });
        s.route("user/flag_change", req -> {
            user(db, req.param("uid")).put("flag_sys_notify", req.intParam("flag", 1));
            return new Server.Ok("设置成功", null);
        });
        s.route("user/email_verify", req -> {
            Map<String, Object> u = user(db, req.param("uid"));
            String email = req.param("email", "").trim();
            Map<String, Object> other = db.find("users", "email", email);
            if (email.isEmpty() || other != null && other != u && same(other.get("mail_bind"), 1)) {
                throw new Fail("该邮箱已被其他账号绑定");
            }
            u.put("email", email);
            u.put("mail_bind", 1);
            return new Server.Ok("邮箱绑定成功", null);
        });
        s.route("user/password_find", req -> {
            String email = req.param("email", "").trim();
            if (db.where("users", r -> same(r.get("email"), email) && same(r.get("mail_bind"), 1)).isEmpty()) {
                throw new Fail("该邮箱没有绑定任何账号");
            }
            return new Server.Ok("重置密码的邮件已发送到" + email + "，请查收", null);
        });

        s.route("block/block_add", req -> {
            Map<String, Object> u = user(db, req.param("uid"));
            Map<String, Object> m = user(db, req.param("match_id"));
            if (blocked(db, u.get("id"), m.get("id")).isEmpty()) {
                db.insert("blocks", row("uid", u.get("id"), "match_id", m.get("id"), "dateline", now()));
            }
            return new Server.Ok("已加入黑名单", null);
        });
        s.route("block/block_del", req -> {
            db.delete("blocks", r -> same(r.get("uid"), req.param("uid")) && same(r.get("match_id"), req.param("match_id")));
            return new Server.Ok("已移出黑名单", null);
        });
        s.route("block/block_list", req -> relations(db, req, "uid", "match_id"));
        s.route("block/blockby_list", req -> relations(db, req, "match_id", "uid"));

        s.route("report/add", req -> {
            user(db, req.param("uid"));
            user(db, req.param("prof_id"));
            if (req.intParam("type", 0) <= 0) {
                throw new Fail("请选择举报类型");
            }
            List<String> pictures = new ArrayList<>();
            for (int i = 0; req.file("pic" + i) != null; i++) {
                String key = "report/pic/" + db.nextId("report_pictures");
                db.putFile(key, req.file("pic" + i));
                pictures.add(s.url(key));
            }
            db.insert("reports", row("uid", req.param("uid"), "prof_id", req.param("prof_id"), "type", req.param("type"),
                    "content", req.param("content", ""), "pictures", pictures, "dateline", now()));
            return new Server.Ok("举报成功，我们会尽快处理", null);
        });
        s.route("feedback/add", req -> {
            user(db, req.param("uid"));
            if (req.param("content", "").trim().isEmpty()) {
                throw new Fail("反馈内容不能为空");
            }
            db.insert("feedbacks", row("uid", req.param("uid"), "content", req.param("content"), "dateline", now()));
            return new Server.Ok("感谢您的反馈", null);
        });
    }

    /** The user with this id, or a failure. */
    static Map<String, Object> user(Store db, Object uid) {
        Map<String, Object> u = uid == null ? null : db.find("users", "id", uid);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    /** A user as AccountInfo reads it: everything but the password and openid. */
    static Map<String, Object> info(Map<String, Object> u) {
        Map<String, Object> info = new LinkedHashMap<>(u);
        info.remove("password");
        info.remove("openid");
        return info;
    }

    /** The cities of a province of AREAS, each with the province's id as pid. */
    static List<Map<String, Object>> cities(String[] a) {
        List<Map<String, Object>> cities = new ArrayList<>();
        for (int i = 3; i < a.length; i += 3) {
            cities.add(row("id", Integer.parseInt(a[i]), "name", a[i + 1], "pid", a[0], "spell", a[i + 2]));
        }
        return cities;
    }

    private static void area(Map<String, Object> u, String stateId, String cityId) {
        for (String[] a : AREAS) {
            for (int i = 3; i < a.length; i += 3) {
                if (a[0].equals(stateId) && a[i].equals(cityId)) {
                    u.put("state_id", a[0]);
                    u.put("state", a[1]);
                    u.put("city_id", a[i]);
                    u.put("city", a[i + 1]);
                    return;
                }
            }
        }
        throw new Fail("请选择地区");
    }

    private static String avatar(Server s, Map<String, Object> u, byte[] img) {
        String key = "avatar/show/uid/" + u.get("id");
        s.store.putFile(key, img);
        u.put("avatar", s.url(key));
        return s.url(key);
    }

    private static List<Map<String, Object>> blocked(Store db, Object uid, Object matchId) {
        return db.where("blocks", r -> same(r.get("uid"), uid) && same(r.get("match_id"), matchId));
    }

    /** Block rows where `field` is the asker, newest first, paged, described by the other party. */
    private static List<Map<String, Object>> relations(Store db, Request req, String field, String other) {
        List<Map<String, Object>> rows = db.findAll("blocks", field, req.param("uid"));
        rows.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
        int n = req.intParam("n", 10), p = Math.max(req.intParam("p", 1), 1) - 1; // pages count from 1
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = p * n; i < rows.size() && i < (p + 1) * n; i++) {
            Map<String, Object> r = rows.get(i);
            Map<String, Object> o = db.find("users", "id", r.get(other));
            list.add(row("uid", String.valueOf(r.get("uid")), "match_id", String.valueOf(r.get("match_id")),
                    "username", o == null ? "" : o.get("username"), "resume", o == null ? "" : o.get("resume"),
                    "master_active", o == null ? "" : o.get("master_active"), "dateline", r.get("dateline")));
        }
        return list;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static long num(Object o) {
        try {
            return Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
