/*
 * Wraps every server call in one static method that builds the form, names the expected data type
 * and hands both to post, which sends, caches and parses. form and page turn alternating name and
 * value arguments into request pairs. files and file turn picture paths into multipart parts. list
 * and arrayList build the Gson types for list answers. post does not throw for network or parse
 * failures, so every call returns a Result, and each method blocks the calling thread until the
 * answer has been read.
 */
package com.talnetra.renrenxinli.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.talnetra.renrenxinli.dao.DbDao;
import com.talnetra.renrenxinli.domain.AccountInfo;
import com.talnetra.renrenxinli.domain.AdvisoryOrderInfo;
import com.talnetra.renrenxinli.domain.AreaCity;
import com.talnetra.renrenxinli.domain.BankInfo;
import com.talnetra.renrenxinli.domain.Cache;
import com.talnetra.renrenxinli.domain.ChatStatus;
import com.talnetra.renrenxinli.domain.ChumCircleMember;
import com.talnetra.renrenxinli.domain.ChumCircleThreadHomeDomain;
import com.talnetra.renrenxinli.domain.ChumCircleThreadItem;
import com.talnetra.renrenxinli.domain.ChumCircleThreadReplyItem;
import com.talnetra.renrenxinli.domain.ChumGroupInfo;
import com.talnetra.renrenxinli.domain.ChumGroupItem;
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.domain.DianDiItem;
import com.talnetra.renrenxinli.domain.DianDiItemReply;
import com.talnetra.renrenxinli.domain.DiandiMoodCat;
import com.talnetra.renrenxinli.domain.Entry;
import com.talnetra.renrenxinli.domain.Enum.ChumAction;
import com.talnetra.renrenxinli.domain.Enum.GroupCheckResult;
import com.talnetra.renrenxinli.domain.Enum.ListType;
import com.talnetra.renrenxinli.domain.Enum.OptionType;
import com.talnetra.renrenxinli.domain.Enum.RelationType;
import com.talnetra.renrenxinli.domain.Enum.ShareLogin;
import com.talnetra.renrenxinli.domain.GroupCircularItem;
import com.talnetra.renrenxinli.domain.HotCity;
import com.talnetra.renrenxinli.domain.MasterCommentList;
import com.talnetra.renrenxinli.domain.MasterPrice;
import com.talnetra.renrenxinli.domain.MiQuanItem;
import com.talnetra.renrenxinli.domain.MiQuanItemDetail;
import com.talnetra.renrenxinli.domain.MyChumGroup;
import com.talnetra.renrenxinli.domain.MyMiQuanItems;
import com.talnetra.renrenxinli.domain.OrderDetail;
import com.talnetra.renrenxinli.domain.Profile;
import com.talnetra.renrenxinli.domain.Question;
import com.talnetra.renrenxinli.domain.Relation;
import com.talnetra.renrenxinli.domain.RelationItem;
import com.talnetra.renrenxinli.domain.SisterDateItem;
import com.talnetra.renrenxinli.domain.SisterReply;
import com.talnetra.renrenxinli.domain.User;
import com.talnetra.renrenxinli.domain.Value;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.UserUtils;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/**
 * The app's calls to its server. Each method posts a form (multipart when it carries files) to
 * CommonTool.server() + the Method path and reads the answer {"code":1,"msg":"...","data":...}
 * into a Result. Null arguments are left out of the form. Paths with needCache keep their last
 * answer and give it back when there is no network or the request fails; a failure without a
 * kept answer gives code 0 and "网络连接失败".
 */
public class NetAccess {

    /**
     * One Gson instance serves every call; Gson can be shared across threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Parsed with the caller's own Result type, just like a real answer, so a failure has the same
     * shape as one: code 0 and this message.
     */
    private static final String FAILURE = "{\"code\":0,\"msg\":\"网络连接失败\"}";

    /**
     * Reads the arguments as name, value, name, value. Each name must be a String and the count
     * must be even, or the cast or the index fails. Values go through String.valueOf, so ints,
     * booleans and enums become their text form. Example: form("uid", "7", "msg", null, "type", 2)
     * gives [uid=7, type=2].
     */
    private static List<BasicNameValuePair> form(Object... pairs) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        for (int i = 0; i < pairs.length; i += 2) {
            // A null value drops its name as well, so the server sees the key as absent rather
            // than empty.
            if (pairs[i + 1] != null) {
                params.add(new BasicNameValuePair((String) pairs[i], String.valueOf(pairs[i + 1])));
            }
        }
        return params;
    }

    /**
     * Builds the form from the pairs first and then appends the pairs that Entry produces for page
     * and limit, so the paging keys always come last.
     */
    private static List<BasicNameValuePair> page(int page, int limit, Object... pairs) {
        Entry entry = new Entry();
        entry.setPage(page);
        entry.setLimit(limit);
        List<BasicNameValuePair> params = form(pairs);
        params.addAll(entry.toBasicNameValuePairs());
        return params;
    }

    // Pictures go as name0, name1 ... in the order given; empty paths are skipped.
    private static Map<String, File> files(String name, String[] paths) {
        // A LinkedHashMap keeps the parts in array order when they are sent.
        Map<String, File> files = new LinkedHashMap<String, File>();
        // A null array gives an empty map, which post sends as a plain form.
        for (int i = 0; paths != null && i < paths.length; i++) {
            if (!StringUtils.isEmpty(paths[i])) {
                // The index is the position in the array, not the number of files kept. For
                // example, {"a", "", "b"} with name "pic" gives pic0 and pic2.
                files.put(name + i, new File(paths[i]));
            }
        }
        return files;
    }

    private static Map<String, File> file(String name, String path) {
        // A null or empty path gives null, which post treats the same as having no files.
        return StringUtils.isEmpty(path) ? null : Collections.singletonMap(name, new File(path));
    }

    /**
     * Builds the Gson type List<type>, so the data array parses into objects of that class instead
     * of generic maps.
     */
    private static Type list(Class<?> type) {
        return TypeToken.getParameterized(List.class, type).getType();
    }

    /**
     * Same as list, for answers typed as ArrayList.
     */
    private static Type arrayList(Class<?> type) {
        return TypeToken.getParameterized(ArrayList.class, type).getType();
    }

    private static <T> Result<T> post(Method method, Type type, List<BasicNameValuePair> params) {
        return post(method, type, params, null);
    }

    private static <T> Result<T> post(Method method, Type type, List<BasicNameValuePair> params, Map<String, File> files) {
        // The cache key is the path plus the text form of the parameter list. The same path with
        // other arguments or another page therefore gets its own entry. Files are not part of the
        // key.
        String key = method.getValue() + params;
        String json = null;
        try {
            // A cached path skips the request while offline and goes straight to its kept answer.
            // Paths without caching always try the network.
            if (!method.isNeedCache() || InternetUtil.hasInternet()) {
                String url = CommonTool.server() + method.getValue();
                // A null or empty file map sends a plain form; otherwise the multipart variant is
                // used.
                json = files == null || files.isEmpty() ? InternetUtil.post(url, params) : InternetUtil.post(url, params, files);
                if (method.isNeedCache()) {
                    // Every answer from the network is stored under the key, replacing the earlier
                    // one, before it is parsed.
                    DbDao.getInstance().storeCache(key, json);
                }
            }
        } catch (IOException e) {
            // A failed request counts as no answer, so a cached path falls back to its kept copy
            // below.
            json = null;
        }
        // Reached when offline, after an IOException, or when InternetUtil.post returned null. A
        // path without caching keeps json null here.
        if (json == null && method.isNeedCache()) {
            Cache cache = DbDao.getInstance().findCache(key);
            json = cache == null ? null : cache.getContent();
        }
        // Builds Result<type>, so data is parsed into the type the caller named.
        Type resultType = TypeToken.getParameterized(Result.class, type).getType();
        try {
            if (json != null) {
                // Malformed text makes Gson throw JsonSyntaxException, a subclass of
                // JsonParseException, so it is caught by the handler below as well.
                return GSON.fromJson(json, resultType);
            }
        } catch (JsonParseException e) {
            // an answer that is not the envelope counts as a failed request
        }
        // Reached for both a missing answer and an unparseable one, so these failures never reach
        // the caller as exceptions.
        return GSON.fromJson(FAILURE, resultType);
    }

    // 用户

    public static Result<AccountInfo> login(String username, String password) {
        // Sends the name and password as form fields; the answer's data parses into AccountInfo.
        return post(Method.login, AccountInfo.class, form("username", username, "password", password));
    }

    public static Result<AccountInfo> shareLogin(ShareLogin share, String token) {
        // The token goes under openid and share.getCat() under cat; the answer parses like a
        // normal login.
        return post(Method.share_login, AccountInfo.class, form("cat", share.getCat(), "openid", token));
    }

    public static Result<Object> username_check(String username) {
        // Only code and msg are used here. data parses as a plain Object, which Gson turns into
        // maps, lists or primitives.
        return post(Method.username_check, Object.class, form("username", username));
    }

    public static Result<User> register(String username, String password, String sex, String marital, String stateId,
            String cityId, String resume, String cat, String token, String avatarPath) {
        // All profile fields go in one request, with the avatar under headimg. A null or empty
        // avatarPath sends a plain form instead of multipart, and null text fields are left out.
        return post(Method.regist, User.class, form("username", username, "password", password, "sex", sex,
                "marital", marital, "state_id", stateId, "city_id", cityId, "resume", resume, "cat", cat,
                "openid", token), file("headimg", avatarPath));
    }

    public static Result<Object> passwordFind(String email) {
        return post(Method.password_find, Object.class, form("email", email));
    }

    public static Result<Object> passwordChange(String uid, String oldPassword, String newPassword, String confirm) {
        // The form sends new and confirm exactly as given; nothing here compares them.
        return post(Method.password_change, Object.class, form("uid", uid, "old", oldPassword, "new", newPassword, "confirm", confirm));
    }

    public static Result<Object> emailVerify(String uid, String email) {
        return post(Method.email_verify, Object.class, form("uid", uid, "email", email));
    }

    public static Result<Profile> getAccountInfo(String uid, String loginUid, int page, int limit) {
        // Paging is appended through page(), while uid and login_uid go as two separate keys.
        return post(Method.profile, Profile.class, page(page, limit, "uid", uid, "login_uid", loginUid));
    }

    public static Result<String> avatar_upload(String field, String path) {
        // The uid is read from UserUtils.loginUserId() at call time rather than passed in, and the
        // file goes under the field name the caller picks. The answer's data is a String.
        return post(Method.avatar_upload, String.class, form("uid", UserUtils.loginUserId()), file(field, path));
    }

    public static Result<Object> profileUpdate(String uid, String username, String sex, String marital, String stateId,
            String cityId, String resume, String msgNotifyFlag) {
        return post(Method.profile_update, Object.class, form("uid", uid, "username", username, "sex", sex,
                "marital", marital, "state_id", stateId, "city_id", cityId, "resume", resume,
                "msg_notify_flag", msgNotifyFlag));
    }

    public static Result<Object> sysNoticeChange(String flag) {
        // The uid comes from UserUtils.loginUserId() at call time; only the flag is passed in.
        return post(Method.system_notice_change, Object.class, form("uid", UserUtils.loginUserId(), "flag", flag));
    }

    public static Result<Object> feedback(String uid, String content) {
        return post(Method.feedback, Object.class, form("uid", uid, "content", content));
    }

    public static Result<Object> report(String uid, String profId, int type, String content, String[] pictures) {
        // type is an int and is sent as its decimal text. Pictures go as pic0, pic1 and so on, and
        // an empty or null array sends a plain form.
        return post(Method.report_add, Object.class, form("uid", uid, "prof_id", profId, "type", type,
                "content", content), files("pic", pictures));
    }

    // 系统

    public static Result<List<Value>> options(OptionType type) {
        // The enum is sent through String.valueOf, that is, its toString.
        return post(Method.options, list(Value.class), form("type", type));
    }

    public static Result<ArrayList<AreaCity>> getCities() {
        // Sends an empty form; the answer parses into an ArrayList of AreaCity.
        return post(Method.get_cities, arrayList(AreaCity.class), form());
    }

    public static Result<ArrayList<AreaCity>> searchArea() {
        // Posts the same empty form to the same get_cities path as getCities, so when that path
        // caches, both calls share one cache entry.
        return post(Method.get_cities, arrayList(AreaCity.class), form());
    }

    // 黑名单

    public static Result<List<Relation>> blockList(String uid, int page, int limit) {
        return post(Method.block_list, list(Relation.class), page(page, limit, "uid", uid));
    }

    public static Result<List<Relation>> blockByList(String uid, int page, int limit) {
        return post(Method.block_by_list, list(Relation.class), page(page, limit, "uid", uid));
    }

    public static Result<List<Value>> blockAdd(String uid, String matchId) {
        // Unlike blockDel, data here is read as a list of Value.
        return post(Method.block_add, list(Value.class), form("uid", uid, "match_id", matchId));
    }

    public static Result<Object> blockDel(String uid, String matchId) {
        return post(Method.block_del, Object.class, form("uid", uid, "match_id", matchId));
    }

    // 关注

    public static Result<Object> follow_add(String uid, String matchId) {
        return post(Method.follow_add, Object.class, form("uid", uid, "match_id", matchId));
    }

    public static Result<Object> follow_del(String uid, String matchId) {
        return post(Method.follow_del, Object.class, form("uid", uid, "match_id", matchId));
    }

    public static Result<List<Relation>> follow_list(String uid, String ownerUid, int page, int limit) {
        // uid and owner_uid go as separate keys, with paging appended after them; fans_list sends
        // the same form to another path.
        return post(Method.follow_list, list(Relation.class), page(page, limit, "uid", uid, "owner_uid", ownerUid));
    }

    public static Result<List<Relation>> fans_list(String uid, String ownerUid, int page, int limit) {
        return post(Method.fans_list, list(Relation.class), page(page, limit, "uid", uid, "owner_uid", ownerUid));
    }

    // 米群

    public static Result<List<Value>> miqun_category_list() {
        return post(Method.group_cat, list(Value.class), form());
    }

    public static Result<List<ChumGroupItem>> miqun_category_items(String name, String catId, String type, int page, int limit) {
        // name, catId and type may each be null and are then left out, so any subset of the
        // filters can be sent.
        return post(Method.group_list, list(ChumGroupItem.class), page(page, limit, "name", name, "cat_id", catId, "type", type));
    }

    public static Result<List<ChumGroupItem>> groupList(String uid, String catId, ListType type, int page, int limit) {
        // Uses the same group_list path as miqun_category_items, but with uid and a ListType.
        // myGroupList sends the same form and reads data as one MyChumGroup instead of a list.
        return post(Method.group_list, list(ChumGroupItem.class), page(page, limit, "uid", uid, "cat_id", catId, "type", type));
    }

    public static Result<MyChumGroup> myGroupList(String uid, String catId, ListType type, int page, int limit) {
        return post(Method.group_list, MyChumGroup.class, page(page, limit, "uid", uid, "cat_id", catId, "type", type));
    }

    public static Result<Object> groupAction(String uid, String miqunId, String memberUid, ChumAction act, String msg) {
        // act is a ChumAction sent in its text form. A null memberUid or msg is left out of the
        // form.
        return post(Method.group_action, Object.class, form("uid", uid, "miqun_id", miqunId, "member_uid", memberUid,
                "act", act, "msg", msg));
    }

    public static Result<Object> groupDelete(String uid, String miqunId) {
        return post(Method.group_delete, Object.class, form("uid", uid, "miqun_id", miqunId));
    }

    public static Result<ChumGroupInfo> groupInfo(String id, String groupId, String page, String limit) {
        // Paging goes as the strings p and n instead of through page(), so a null page or limit
        // drops that key. The uid comes from UserUtils.loginUserId().
        return post(Method.group_info, ChumGroupInfo.class, form("id", id, "group_id", groupId, "p", page, "n", limit,
                "uid", UserUtils.loginUserId()));
    }

    public static Result<Object> groupCreate(String uid, String name, String catId, String intr, String avatarPath, int type) {
        // type, the join mode, is an int sent as text. The picture goes under pic, and an empty
        // path sends a plain form.
        return post(Method.group_create, Object.class, form("uid", uid, "name", name, "cat_id", catId, "intr", intr,
                "type", type), file("pic", avatarPath));
    }

    public static Result<List<GroupCircularItem>> groupCheckList(int page, int limit) {
        // The uid comes from UserUtils.loginUserId() at call time; paging is appended after it.
        return post(Method.group_check_list, list(GroupCircularItem.class), page(page, limit, "uid", UserUtils.loginUserId()));
    }

    public static Result<Object> groupChangeStatus(String applyUid, String miqunId, GroupCheckResult act) {
        // act is a GroupCheckResult sent in its text form; the checking uid comes from UserUtils.
        return post(Method.group_change_status, Object.class, form("uid", UserUtils.loginUserId(),
                "apply_uid", applyUid, "miqun_id", miqunId, "act", act));
    }

    // 米圈

    public static Result<List<Value>> miquan_category_list() {
        return post(Method.miquancategory_list, list(Value.class), form());
    }

    public static Result<List<MiQuanItem>> miquan_category_items(String name, String catId, int page, int limit) {
        return post(Method.miquan_list, list(MiQuanItem.class), page(page, limit, "name", name, "cat_id", catId));
    }

    public static Result<List<MiQuanItem>> miquan(String uid, ListType type, int page, int limit) {
        // miquan and myMiquanItems post the same form to miquan_list and differ only in how data
        // is read: a list of MiQuanItem or one MyMiQuanItems.
        return post(Method.miquan_list, list(MiQuanItem.class), page(page, limit, "uid", uid, "type", type));
    }

    public static Result<MyMiQuanItems> myMiquanItems(String uid, ListType type, int page, int limit) {
        return post(Method.miquan_list, MyMiQuanItems.class, page(page, limit, "uid", uid, "type", type));
    }

    public static Result<MiQuanItemDetail> getMiQuanItemDetail(String uid, String mid) {
        return post(Method.miquan_detail, MiQuanItemDetail.class, form("uid", uid, "mid", mid));
    }

    public static Result<Object> createMiQuan(String uid, String name, String intr, String catId, String avatarPath) {
        // The picture goes under pic; a null or empty path sends a plain form.
        return post(Method.miquancreate, Object.class, form("uid", uid, "name", name, "intr", intr, "cat_id", catId),
                file("pic", avatarPath));
    }

    public static Result<Object> chumCircleAction(ChumAction act, String uid, String memberUid, String mid) {
        // act is sent in its text form, and a null memberUid is left out.
        return post(Method.miquan_member_act, Object.class, form("act", act, "uid", uid, "member_uid", memberUid, "mid", mid));
    }

    public static Result<List<ChumCircleMember>> chumCircleMembers(String mid, int page, int limit) {
        return post(Method.miquan_members, list(ChumCircleMember.class), page(page, limit, "mid", mid));
    }

    public static Result<ChumCircleThreadHomeDomain> chumCircleThreadList(String mid, String uid, String cat, int page, int limit) {
        // The answer is one ChumCircleThreadHomeDomain object, not a list, even though the request
        // is paged.
        return post(Method.miquan_thread_list, ChumCircleThreadHomeDomain.class, page(page, limit, "mid", mid, "uid", uid, "cat", cat));
    }

    public static Result<List<ChumCircleThreadItem>> chumCircleUserThread(String uid, int page, int limit) {
        return post(Method.miquan_users_thread_list, list(ChumCircleThreadItem.class), page(page, limit, "uid", uid));
    }

    public static Result<ChumCircleThreadItem> chumCircleThreadInfo(String tid) {
        // Only the topic id is sent; data parses into a ChumCircleThreadItem.
        return post(Method.miquan_thread_info, ChumCircleThreadItem.class, form("tid", tid));
    }

    public static Result<Object> chumCircleThreadPost(String mid, String uid, String title, String content, String anonymous,
            String[] pictures) {
        // anonymous is passed in as text, so the caller decides its exact value. Pictures go as
        // pic0, pic1 and so on.
        return post(Method.miquan_thread_post, Object.class, form("mid", mid, "uid", uid, "title", title, "content", content,
                "anonymous", anonymous), files("pic", pictures));
    }

    public static Result<Object> chumCircleThreadDelTop(String mid, String uid, String tid, boolean top) {
        // top becomes "1" or "0", so the server gets a digit; String.valueOf would have sent
        // "true" or "false".
        return post(Method.miquan_thread_digest, Object.class, form("mid", mid, "uid", uid, "tid", tid, "top", top ? "1" : "0"));
    }

    public static Result<Object> chumCircleThreadDelete(String mid, String uid, String tid) {
        return post(Method.miquan_thread_delete, Object.class, form("mid", mid, "uid", uid, "tid", tid));
    }

    public static Result<List<ChumCircleThreadReplyItem>> chumCircleThreadReplyList(String tid, int page, int limit) {
        return post(Method.miquan_thread_reply_list, list(ChumCircleThreadReplyItem.class), page(page, limit, "tid", tid));
    }

    public static Result<ChumCircleThreadReplyItem> chumCircleThreadReply(String tid, String replyId, String uid, String content) {
        // A null replyId is left out, so the reply is sent without a reply_id key.
        return post(Method.miquan_thread_reply, ChumCircleThreadReplyItem.class, form("tid", tid, "reply_id", replyId,
                "uid", uid, "content", content));
    }

    // 点滴

    public static Result<List<DiandiMoodCat>> diandiMoodCat() {
        return post(Method.diandi_mood_cat, list(DiandiMoodCat.class), form());
    }

    public static Result<List<DianDiItem>> diandiposts_list(String stateId, String cityId, String catId, int page, int limit) {
        // The uid comes from UserUtils.loginUserId() at call time. Null location or category
        // filters are left out.
        return post(Method.diandiposts_list, list(DianDiItem.class), page(page, limit, "uid", UserUtils.loginUserId(),
                "state_id", stateId, "city_id", cityId, "cat_id", catId));
    }

    public static Result<List<DianDiItem>> collectionPosts(String uid, int page, int limit) {
        return post(Method.diandicollection_posts, list(DianDiItem.class), page(page, limit, "uid", uid));
    }

    public static Result<List<DianDiItem>> myDianDiPost(String uid, int page, int limit) {
        return post(Method.diandimy_posts, list(DianDiItem.class), page(page, limit, "uid", uid));
    }

    public static Result<Object> diandipost(String uid, String catId, String content, String anonymous, String[] pictures) {
        // Same shape as chumCircleThreadPost without a title; pictures go as pic0, pic1 and so on.
        return post(Method.diandipost, Object.class, form("uid", uid, "cat_id", catId, "content", content,
                "anonymous", anonymous), files("pic", pictures));
    }

    public static Result<List<DianDiItem>> myDianDiDelete(String uid, String id) {
        // data is read as a list of DianDiItem, unlike the other delete calls, which read a plain
        // Object.
        return post(Method.diandi_delete, list(DianDiItem.class), form("uid", uid, "id", id));
    }

    public static Result<Object> diandipraise(String id, String uid) {
        return post(Method.diandipraise, Object.class, form("id", id, "uid", uid));
    }

    public static Result<Object> diandipraise_del(String id, String uid) {
        // Same form as diandipraise, posted to the undo path. On this side, DianDiItem.addPraise
        // is the method that moves the local count.
        return post(Method.diandipraise_del, Object.class, form("id", id, "uid", uid));
    }

    public static Result<DianDiItemReply> diandireply(String id, String replyId, String uid, String replyUid, String content) {
        // replyId names the reply being answered. DianDiItem.updateReply files the returned
        // DianDiItemReply by its reply_id and treats null or "0" as an answer to the record
        // itself. Null values are left out of the form.
        return post(Method.diandireply, DianDiItemReply.class, form("id", id, "reply_id", replyId, "uid", uid,
                "reply_uid", replyUid, "content", content));
    }

    public static Result<ArrayList<HotCity>> diandi_hot_city() {
        // Parses into an ArrayList of HotCity sections.
        return post(Method.diandi_hot_city, arrayList(HotCity.class), form());
    }

    // 约姐妹

    public static Result<List<SisterDateItem>> sisterRecommendList(String uid, int page, int limit) {
        return post(Method.sisters_lists, list(SisterDateItem.class), page(page, limit, "uid", uid));
    }

    public static Result<List<SisterDateItem>> sisterJoined(String uid, int page, int limit) {
        return post(Method.sisters_joined, list(SisterDateItem.class), page(page, limit, "uid", uid));
    }

    public static Result<SisterDateItem> sisterDetail(int id) {
        // id is an int here, unlike the other sister calls, which take it as a String. The uid
        // comes from UserUtils.
        return post(Method.sisters_detail, SisterDateItem.class, form("id", id, "uid", UserUtils.loginUserId()));
    }

    public static Result<Object> sisterPost(String uid, String title, String startTime, String stateId, String cityId,
            String addr, String payType, String detailDesc, String[] pictures) {
        // payType is passed as text, so a PayType id has to be turned into a String first.
        // Pictures go as pic0, pic1 and so on.
        return post(Method.sisters_post, Object.class, form("uid", uid, "title", title, "start_time", startTime,
                "state_id", stateId, "city_id", cityId, "addr", addr, "pay_type", payType, "detail_desc", detailDesc),
                files("pic", pictures));
    }

    public static Result<Object> sisterJoin(String id, String uid) {
        return post(Method.sisters_join, Object.class, form("id", id, "uid", uid));
    }

    public static Result<Object> sisterCancel(String id, String uid) {
        return post(Method.sisters_cancel, Object.class, form("id", id, "uid", uid));
    }

    public static Result<Object> sisterCollect(String id, String uid) {
        return post(Method.sisters_collect, Object.class, form("id", id, "uid", uid));
    }

    public static Result<Object> sisterCollectDel(String id, String uid) {
        return post(Method.sisters_collect_del, Object.class, form("id", id, "uid", uid));
    }

    public static Result<SisterReply> sisterReply(String id, String uid, String content) {
        return post(Method.sisters_reply, SisterReply.class, form("id", id, "uid", uid, "content", content));
    }

    public static Result<Object> sisterDelete(String uid, String id) {
        // Takes uid before id, the reverse of the join, cancel and collect calls, although the
        // form holds the same two keys.
        return post(Method.sisters_delete, Object.class, form("uid", uid, "id", id));
    }

    // 诊所

    public static Result<Integer> clinicQuestionCount() {
        // The count arrives as the Integer data of the answer; the uid comes from UserUtils.
        return post(Method.clinic_question_count, Integer.class, form("uid", UserUtils.loginUserId()));
    }

    public static Result<Object> clinicPost(String uid, String typeId, String content) {
        // A text-only post: no files are attached, so it is always sent as a plain form.
        return post(Method.clinic_post, Object.class, form("uid", uid, "type_id", typeId, "content", content));
    }

    public static Result<List<ClinicMaster>> clinicMastersRand() {
        return post(Method.clinic_masters_rand, list(ClinicMaster.class), form());
    }

    public static Result<List<Question>> clinicQuestionList(int page, int limit) {
        // Only paging pairs are sent, because page() gets no other pairs.
        return post(Method.clinic_question_list, list(Question.class), page(page, limit));
    }

    public static Result<Object> clinicQuestionBid(String id, String uid) {
        return post(Method.clinic_question_bid, Object.class, form("id", id, "uid", uid));
    }

    public static Result<Object> clinicQuestionBidCancel(String id, String uid) {
        return post(Method.clinic_question_bid_cancel, Object.class, form("id", id, "uid", uid));
    }

    public static Result<List<RelationItem>> clinicRelationList(String uid, RelationType type, int page, int limit) {
        // RelationType is sent in its text form. getAdvisoryOrderInfo takes the same kind of type
        // argument for orders.
        return post(Method.clinic_relation_list, list(RelationItem.class), page(page, limit, "uid", uid, "type", type));
    }

    public static Result<List<RelationItem>> clinicDelete(String uid, String masterId) {
        // Reads data as a list of RelationItem rather than a plain Object.
        return post(Method.clinic_relation_delete, list(RelationItem.class), form("uid", uid, "master_id", masterId));
    }

    public static Result<MasterPrice> clinicMasterPriceGet(String masterId) {
        return post(Method.clinic_price_get, MasterPrice.class, form("master_id", masterId));
    }

    public static Result<Object> clinicMasterPriceSet(String uid, int every, int week, int month) {
        // The three prices go as integer text under every, week and month, the same names
        // MasterPrice reads back from clinic_price_get.
        return post(Method.clinic_price_set, Object.class, form("uid", uid, "every", every, "week", week, "month", month));
    }

    public static Result<List<AdvisoryOrderInfo>> getAdvisoryOrderInfo(String uid, RelationType type, int page, int limit) {
        return post(Method.advisory_get_order, list(AdvisoryOrderInfo.class), page(page, limit, "uid", uid, "type", type));
    }

    public static Result<BankInfo> bankGetInfo(String uid) {
        return post(Method.bank_get_info, BankInfo.class, form("uid", uid));
    }

    public static Result<Object> bankSetInfo(String uid, String bank, String bankCard, String bankUsername) {
        return post(Method.bank_set_info, Object.class, form("uid", uid, "bank", bank, "bank_card", bankCard,
                "bank_username", bankUsername));
    }

    public static Result<Object> clinicMasterReply(String uid, String realname, String occupation, String title,
            String companyName, String mobile, String intr, String[] pictures, String[] deleteImages) {
        // deleteImages is joined with commas into del_img; for example, {"a.jpg", "b.jpg"} gives
        // "a.jpg,b.jpg". A null array leaves the key out. New pictures go as pic0, pic1 and so on.
        return post(Method.clinic_master_apply, Object.class, form("uid", uid, "realname", realname,
                "occupation", occupation, "title", title, "company_name", companyName, "mobile", mobile, "intr", intr,
                "del_img", deleteImages == null ? null : TextUtils.join(",", deleteImages)), files("pic", pictures));
    }

    public static Result<List<ClinicMaster>> clinicMasters(String uid, String masterId, String keyword, int page, int limit) {
        // A null masterId or keyword is left out, so any of the filters can be left off; paging
        // comes last.
        return post(Method.clinic_masters, list(ClinicMaster.class), page(page, limit, "uid", uid, "master_id", masterId,
                "keyword", keyword));
    }

    public static Result<List<ClinicMaster>> clinicFollowMasters(String uid, int page, int limit) {
        return post(Method.clinic_master_follow_list, list(ClinicMaster.class), page(page, limit, "uid", uid));
    }

    public static Result<Object> clinicMasterFollow(String uid, String masterId, boolean follow) {
        // The boolean picks the path, add or delete, and the form is the same for both.
        return post(follow ? Method.clinic_master_follow_add : Method.clinic_master_follow_del, Object.class,
                form("uid", uid, "master_id", masterId));
    }

    public static Result<MasterCommentList> clinicMasterCommentList(String uid, String masterId, int page, int limit) {
        // The answer is one MasterCommentList object holding the page.
        return post(Method.clinic_master_comment_list, MasterCommentList.class, page(page, limit, "uid", uid,
                "master_id", masterId));
    }

    public static Result<Object> clinicMasterComment(String uid, String masterId, String rank, String comments) {
        return post(Method.clinic_master_comment, Object.class, form("uid", uid, "master_id", masterId, "rank", rank,
                "comments", comments));
    }

    public static Result<ChatStatus> clinicMasterCheckStatus(String uid, String masterId) {
        return post(Method.clinic_master_check_status, ChatStatus.class, form("uid", uid, "master_id", masterId));
    }

    public static Result<OrderDetail> clinicOrderGenerate(String uid, String masterId, String type) {
        // type is passed as text. The answer parses into OrderDetail with the order id, money and
        // notify url.
        return post(Method.clinic_orderid_generate, OrderDetail.class, form("uid", uid, "master_id", masterId, "type", type));
    }

    public static Result<Object> clinicMasterChatPost(String masterId, String uid, boolean round, String content) {
        // round becomes "1" or "0", as top does in chumCircleThreadDelTop.
        return post(Method.clinic_master_chat_data_post, Object.class, form("master_id", masterId, "uid", uid,
                "round", round ? "1" : "0", "content", content));
    }
}
