/* Part of the backend server replacement: the app's paths for counselling, prices, orders, bank accounts (zhensuo/*). */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static server.Store.row;
import static server.Store.same;

/**
 * Tables: master_applies (uid, realname, occupation, title, company_name, mobile, intr, imglist), questions (id,
 * uid, type_id, content, master_id, dateline), relations (uid, master_id, dateline, last_msg), prices (uid, every,
 * week, month), orders (order_id, uid, master_id, type, money, status, dateline), comments (uid, master_id, rank,
 * comments, dateline), master_follows (uid, master_id, dateline), banks (uid, bank, bank_card, bank_username).
 * A master is a user whose master_active is "1" (approved) or "9" (approved, changes under review).
 */
public final class AdvisoryApi {
    private static final String[] CATS = {"2", "小三", "4", "离婚", "5", "重婚"};
    private static final String[] TYPES = {"1", "包次服务", "2", "包周服务", "3", "包月服务"};

    public static void register(Server s) {
        final Store db = s.store;
        s.route("zhensuo/master_apply", req -> {
            Map<String, Object> user = user(db, req.param("uid"));
            Map<String, Object> apply = db.find("master_applies", "uid", user.get("id"));
            if (apply == null) {
                apply = db.insert("master_applies", row("uid", String.valueOf(user.get("id")), "imglist", new ArrayList<String>()));
            }
            @SuppressWarnings("unchecked")
            List<String> imgs = (List<String>) apply.get("imglist");
            for (String i : req.param("del_img", "").split(",")) {
                if (i.matches("\\d+") && Integer.parseInt(i) < imgs.size()) {
                    imgs.set(Integer.parseInt(i), "");
                }
            }
            for (int i = 0; req.file("pic" + i) != null; i++) {
                String key = "zhensuo/img/" + user.get("id") + "/" + db.nextId("master_images");
                db.putFile(key, req.file("pic" + i));
                imgs.add(s.url(key));
            }
            for (String f : new String[]{"realname", "occupation", "title", "company_name", "mobile", "intr"}) {
                apply.put(f, req.param(f, ""));
            }
            boolean master = isMaster(user);
            user.put("master_active", master ? "9" : "0");
            return new Server.Ok(master ? "修改成功，等待审核" : "申请成功，等待审核", null);
        });
        s.route("zhensuo/masters", req -> {
            String only = req.param("master_id");
            List<Map<String, Object>> found = masters(db, req.param("uid"), m -> (only == null || same(m.get("uid"), only))
                    && contains(m, req.param("keyword")));
            return page(found, req);
        });
        s.route("zhensuo/masters_rand", req -> {
            List<Map<String, Object>> found = masters(db, null, m -> true);
            Collections.shuffle(found);
            return found.subList(0, Math.min(6, found.size()));
        });
        s.route("zhensuo/anymouse_question_post", req -> {
            Map<String, Object> user = user(db, req.param("uid"));
            if (req.param("content", "").trim().isEmpty() || name(CATS, req.param("type_id")) == null) {
                throw new Fail("请填写问题并选择分类");
            }
            db.insert("questions", row("uid", String.valueOf(user.get("id")), "type_id", req.intParam("type_id", 0),
                    "content", req.param("content"), "master_id", "", "dateline", now()));
            return new Server.Ok("提问成功，请等待咨询师抢答", null);
        });
        s.route("zhensuo/question_count", req -> db.findAll("questions", "master_id", "").size());
        s.route("zhensuo/question_list", req -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> q : newest(db.findAll("questions", "master_id", ""))) {
                found.add(row("id", q.get("id"), "uid", q.get("uid"), "username", user(db, q.get("uid")).get("username"),
                        "dateline", q.get("dateline"), "type_id", q.get("type_id"), "type", name(CATS, q.get("type_id")),
                        "content", q.get("content"), "images", new ArrayList<>()));
            }
            return page(found, req);
        });
        s.route("zhensuo/question_bid", req -> {
            Map<String, Object> master = master(db, req.param("uid"));
            Map<String, Object> q = db.find("questions", "id", req.param("id"));
            if (q == null || !same(q.get("master_id"), "")) {
                throw new Fail("该问题已被抢答");
            }
            q.put("master_id", String.valueOf(master.get("id")));
            relate(db, q.get("uid"), master.get("id"));
            return new Server.Ok("抢答成功", null);
        });
        s.route("zhensuo/question_bid_cancel", req -> {
            Map<String, Object> q = db.find("questions", "id", req.param("id"));
            if (q == null || !same(q.get("master_id"), req.param("uid"))) {
                throw new Fail("没有这个抢答");
            }
            q.put("master_id", "");
            return new Server.Ok("已取消抢答", null);
        });
        s.route("zhensuo/relation_del", req -> {
            if (db.delete("relations", r -> same(r.get("uid"), req.param("uid"))
                    && same(r.get("master_id"), req.param("master_id"))) == 0) {
                throw new Fail("没有这条咨询记录");
            }
            return new Server.Ok("删除成功", null);
        });
        s.route("zhensuo/relation_list", req -> {
            boolean asMaster = "master".equals(req.param("type"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> r : newest(db.findAll("relations", asMaster ? "master_id" : "uid", req.param("uid")))) {
                Map<String, Object> apply = db.find("master_applies", "uid", r.get("master_id"));
                found.add(row("uid", r.get("uid"), "master_id", r.get("master_id"), "username", user(db, r.get("uid")).get("username"),
                        "realname", apply == null ? "" : apply.get("realname"), "dateline", r.get("dateline"), "last_msg", r.get("last_msg")));
            }
            return page(found, req);
        });
        s.route("zhensuo/price_get", req -> {
            Map<String, Object> price = db.find("prices", "uid", req.param("master_id"));
            if (price == null) {
                throw new Fail("该咨询师还没有设置价格");
            }
            return price;
        });
        s.route("zhensuo/price_set", req -> {
            Map<String, Object> master = master(db, req.param("uid"));
            int every = req.intParam("every", 0), week = req.intParam("week", 0), month = req.intParam("month", 0);
            if (every <= 0 || week <= 0 || month <= 0) {
                throw new Fail("价格必须是正整数");
            }
            db.delete("prices", p -> same(p.get("uid"), master.get("id")));
            db.insert("prices", row("uid", String.valueOf(master.get("id")), "every", every, "week", week, "month", month));
            return new Server.Ok("设置成功", null);
        });
        s.route("zhensuo/orderid_generate", req -> {
            Map<String, Object> user = user(db, req.param("uid"));
            String type = req.param("type", "");
            Map<String, Object> price = db.find("prices", "uid", req.param("master_id"));
            if (price == null || name(TYPES, type) == null) {
                throw new Fail("该咨询师还没有设置价格");
            }
            Object money = price.get(type.equals("1") ? "every" : type.equals("2") ? "week" : "month");
            String orderId = "ZS" + System.currentTimeMillis() + db.nextId("orders");
            db.insert("orders", row("order_id", orderId, "uid", String.valueOf(user.get("id")), "master_id",
                    req.param("master_id"), "type", Integer.parseInt(type), "money", String.valueOf(money), "status", "0",
                    "dateline", now()));
            // the payment service would call notify_url back once paid; the stand-in never pays
            return row("order_id", orderId, "money", String.valueOf(money), "notify_url", s.baseUrl() + "zhensuo/pay_notify");
        });
        s.route("zhensuo/order_list", req -> {
            boolean asMaster = "master".equals(req.param("type"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> o : newest(db.findAll("orders", asMaster ? "master_id" : "uid", req.param("uid")))) {
                Map<String, Object> apply = db.find("master_applies", "uid", o.get("master_id"));
                found.add(row("id", o.get("id"), "username", asMaster ? user(db, o.get("uid")).get("username")
                        : apply == null ? "" : apply.get("realname"), "type", name(TYPES, o.get("type")),
                        "pay_money", o.get("money"), "dateline", o.get("dateline"), "status", o.get("status")));
            }
            return page(found, req);
        });
        s.route("zhensuo/comment", req -> {
            Map<String, Object> user = user(db, req.param("uid"));
            Map<String, Object> master = master(db, req.param("master_id"));
            if (req.param("comments", "").trim().isEmpty()) {
                throw new Fail("评价内容不能为空");
            }
            db.insert("comments", row("uid", String.valueOf(user.get("id")), "master_id", String.valueOf(master.get("id")),
                    "rank", req.param("rank", "0"), "comments", req.param("comments"), "dateline", now()));
            return new Server.Ok("评价成功", null);
        });
        s.route("zhensuo/comment_list", req -> {
            List<Map<String, Object>> found = masters(db, req.param("uid"), m -> same(m.get("uid"), req.param("master_id")));
            if (found.isEmpty()) {
                throw new Fail("该用户不是咨询师");
            }
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> c : newest(db.findAll("comments", "master_id", req.param("master_id")))) {
                comments.add(row("username", user(db, c.get("uid")).get("username"), "rank", c.get("rank"),
                        "comments", c.get("comments"), "dateline", c.get("dateline")));
            }
            return row("master_info", found.get(0), "comment_list", page(comments, req));
        });
        s.route("zhensuo/follow_add", req -> {
            Map<String, Object> user = user(db, req.param("uid"));
            Map<String, Object> master = master(db, req.param("master_id"));
            if (followed(db, user.get("id"), master.get("id"))) {
                throw new Fail("已经关注过了");
            }
            db.insert("master_follows", row("uid", String.valueOf(user.get("id")), "master_id", String.valueOf(master.get("id")),
                    "dateline", now()));
            return new Server.Ok("关注成功", null);
        });
        s.route("zhensuo/follow_del", req -> {
            if (db.delete("master_follows", f -> same(f.get("uid"), req.param("uid"))
                    && same(f.get("master_id"), req.param("master_id"))) == 0) {
                throw new Fail("还没有关注");
            }
            return new Server.Ok("已取消关注", null);
        });
        s.route("zhensuo/follow_list", req -> page(masters(db, req.param("uid"),
                m -> followed(db, req.param("uid"), m.get("uid"))), req));
        s.route("zhensuo/bankinfo_get", req -> {
            Map<String, Object> bank = db.find("banks", "uid", req.param("uid"));
            if (bank == null) {
                throw new Fail("还没有填写银行账户");
            }
            return bank;
        });
        s.route("zhensuo/bankinfo_set", req -> {
            Map<String, Object> master = master(db, req.param("uid"));
            for (String f : new String[]{"bank", "bank_card", "bank_username"}) {
                if (req.param(f, "").trim().isEmpty()) {
                    throw new Fail("请填写完整的银行账户信息");
                }
            }
            db.delete("banks", b -> same(b.get("uid"), master.get("id")));
            db.insert("banks", row("uid", String.valueOf(master.get("id")), "bank", req.param("bank"),
                    "bank_card", req.param("bank_card"), "bank_username", req.param("bank_username")));
            return new Server.Ok("保存成功", null);
        });
    }

    private static Map<String, Object> user(Store db, Object uid) {
        Map<String, Object> user = db.find("users", "id", uid);
        if (user == null) {
            throw new Fail("用户不存在");
        }
        return user;
    }

    private static boolean isMaster(Map<String, Object> user) {
        return same(user.get("master_active"), "1") || same(user.get("master_active"), "9");
    }

    private static Map<String, Object> master(Store db, Object uid) {
        Map<String, Object> user = user(db, uid);
        if (!isMaster(user) || db.find("master_applies", "uid", user.get("id")) == null) {
            throw new Fail("该用户不是咨询师");
        }
        return user;
    }

    /** The masters passing the test, as ClinicMaster records seen by viewer. */
    private static List<Map<String, Object>> masters(Store db, String viewer, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : db.table("master_applies")) {
            Map<String, Object> user = db.find("users", "id", a.get("uid"));
            if (user == null || !isMaster(user)) {
                continue;
            }
            Map<String, Object> m = row("id", user.get("id"), "uid", a.get("uid"), "realname", a.get("realname"),
                    "title", a.get("title"), "company_name", a.get("company_name"), "intr", a.get("intr"),
                    "occupation", occupation(a.get("occupation")), "occupation_num", a.get("occupation"),
                    "skills_num", "", "mobile", a.get("mobile"), "imglist", a.get("imglist"),
                    "fans_total", String.valueOf(db.findAll("master_follows", "master_id", a.get("uid")).size()),
                    "followed", viewer != null && followed(db, viewer, a.get("uid")));
            if (test.test(m)) {
                found.add(m);
            }
        }
        return found;
    }

    /** The occupation's name from AccountApi's options (system/get_option, type zhensuo_master_occupation). */
    private static Object occupation(Object id) {
        String[] names = AccountApi.OPTIONS.get("zhensuo_master_occupation");
        int i = id == null ? 0 : Integer.parseInt(id.toString());
        return i >= 1 && i <= names.length ? names[i - 1] : "";
    }

    private static boolean contains(Map<String, Object> m, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        for (String f : new String[]{"realname", "title", "company_name", "intr", "occupation"}) {
            if (String.valueOf(m.get(f)).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean followed(Store db, Object uid, Object masterId) {
        return !db.where("master_follows", f -> same(f.get("uid"), uid) && same(f.get("master_id"), masterId)).isEmpty();
    }

    private static Map<String, Object> relate(Store db, Object uid, Object masterId) {
        Map<String, Object> r = db.where("relations", x -> same(x.get("uid"), uid) && same(x.get("master_id"), masterId))
                .stream().findFirst().orElse(null);
        if (r == null) {
            r = db.insert("relations", row("uid", String.valueOf(uid), "master_id", String.valueOf(masterId), "last_msg", ""));
        }
        r.put("dateline", now());
        return r;
    }

    private static String name(String[] pairs, Object id) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (same(pairs[i], id)) {
                return pairs[i + 1];
            }
        }
        return null;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparing((Map<String, Object> r) -> Long.parseLong(String.valueOf(r.get("dateline"))))
                .thenComparing(r -> Integer.parseInt(String.valueOf(r.getOrDefault("id", 0)))).reversed());
        return rows;
    }

    /** Page p (from 1) of n records. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Request req) {
        int n = Math.max(req.intParam("n", 10), 1), from = (Math.max(req.intParam("p", 1), 1) - 1) * n;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(from + n, rows.size())));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
