/* Part of the backend server replacement: the app's paths for following and fans (collection/*). */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Store.row;
import static server.Store.same;

/** Table follows: uid follows match_id since dateline (seconds). */
public final class SocialApi {

    public static void register(Server s) {
        final Store db = s.store;
        // rows of owner_uid's list; username, resume and master_active describe the other user
        s.route("collection/follow_list", req -> page(relations(db, "uid", req.param("owner_uid"), "match_id"), req));
        s.route("collection/fans_list", req -> page(relations(db, "match_id", req.param("owner_uid"), "uid"), req));
        s.route("collection/follow_add", req -> {
            String uid = req.param("uid"), matchId = req.param("match_id");
            if (db.find("users", "id", uid) == null || db.find("users", "id", matchId) == null) {
                throw new Fail("用户不存在");
            } else if (same(uid, matchId)) {
                throw new Fail("不能关注自己");
            } else if (!db.where("follows", r -> same(r.get("uid"), uid) && same(r.get("match_id"), matchId)).isEmpty()) {
                throw new Fail("已经关注过Ta了");
            }
            db.insert("follows", row("uid", uid, "match_id", matchId, "dateline", String.valueOf(System.currentTimeMillis() / 1000)));
            return new Server.Ok("关注成功", null);
        });
        s.route("collection/follow_del", req -> {
            if (db.delete("follows", r -> same(r.get("uid"), req.param("uid")) && same(r.get("match_id"), req.param("match_id"))) == 0) {
                throw new Fail("没有关注Ta");
            }
            return new Server.Ok("已取消关注", null);
        });
    }

    private static List<Map<String, Object>> relations(Store db, String mine, String owner, String other) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : db.findAll("follows", mine, owner)) {
            Map<String, Object> user = db.find("users", "id", f.get(other));
            if (user != null) {
                rows.add(0, row("uid", String.valueOf(f.get("uid")), "match_id", String.valueOf(f.get("match_id")),
                        "username", user.get("username"), "resume", user.get("resume"),
                        "master_active", user.get("master_active"), "dateline", String.valueOf(f.get("dateline"))));
            }
        }
        return rows;
    }

    /** Page p (from 1) of n rows. */
    static <T> List<T> page(List<T> rows, Request req) {
        int n = Math.max(req.intParam("n", 10), 1);
        int from = Math.min((Math.max(req.intParam("p", 1), 1) - 1) * n, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + n, rows.size())));
    }
}
