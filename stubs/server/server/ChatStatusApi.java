/* Part of the plain stand-in for the backend: the state of a user's counselling chat with a counsellor (zhensuo/check_status, zhensuo/chat_data_post). */
package server;

import java.util.List;
import java.util.Map;

import static server.Store.row;
import static server.Store.same;

/**
 * Reads table orders (uid, master_id, type 1 per message | 2 week | 3 month, status "1" paid, dateline
 * seconds; a per-message order gets used = true when a round is posted). Writes chat_data (uid, master_id,
 * round, content, dateline).
 */
public final class ChatStatusApi {
    private static final long DAY = 24 * 3600;

    public static void register(Server s) {
        final Store db = s.store;
        s.route("zhensuo/check_status", req -> status(db, req.param("uid"), req.param("master_id")));
        s.route("zhensuo/chat_data_post", req -> {
            String uid = req.param("uid"), masterId = req.param("master_id");
            boolean round = "1".equals(req.param("round"));
            if (round) {
                // a round uses up the oldest paid per-message order that is still unused
                List<Map<String, Object>> unused = paid(db, uid, masterId, "1");
                if (!unused.isEmpty()) {
                    unused.get(0).put("used", true);
                }
            }
            return db.insert("chat_data", row("uid", uid, "master_id", masterId, "round", round,
                    "content", req.param("content", ""), "dateline", String.valueOf(now())));
        });
    }

    /** A week or month still running, else the per-message orders left; refused when there is neither. */
    private static Object status(Store db, String uid, String masterId) {
        long now = now();
        Map<String, Object> session = db.find("chat_sessions", "username", "jabber" + masterId);
        boolean online = session != null && !Boolean.TRUE.equals(session.get("ended"));
        for (String[] period : new String[][] { { "3", "month", "30" }, { "2", "week", "7" } }) {
            for (Map<String, Object> order : paid(db, uid, masterId, period[0])) {
                long end = Long.parseLong(String.valueOf(order.get("dateline"))) + Long.parseLong(period[2]) * DAY;
                if (end > now) {
                    return row("type", period[1], "number", 0, "expires", end, "master_online", online);
                }
            }
        }
        int left = paid(db, uid, masterId, "1").size();
        if (left == 0) {
            throw new Fail("请先购买咨询服务");
        }
        return row("type", "every", "number", left, "expires", 0, "master_online", online);
    }

    /** Paid orders of the type, oldest first (per-message ones only while unused). */
    private static List<Map<String, Object>> paid(Store db, String uid, String masterId, String type) {
        return db.where("orders", o -> same(o.get("uid"), uid) && same(o.get("master_id"), masterId)
                && same(o.get("type"), type) && same(o.get("status"), "1") && !Boolean.TRUE.equals(o.get("used")));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
