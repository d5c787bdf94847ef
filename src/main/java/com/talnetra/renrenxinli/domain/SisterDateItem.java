/*
 * Data holder for one sister-meetup activity. It carries the title, start time, place, payment
 * type and counters, the organizer's name, avatar and grade, photos, members and replies, and
 * flags for joined, collected and expired. Every field is read and written through plain getters
 * and setters, and list fields are stored by reference as given. Equality and hashing use only
 * title, pay_type, addr and detail_desc, so two items with the same text but different uid or
 * counters compare equal.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

public class SisterDateItem extends DomainObject {
    /**
     * uid plays no part in equals or hashCode, so it does not decide identity in sets or maps.
     */
    private String uid;
    private boolean active;
    private String title;// 标题
    /**
     * Kept as a raw string; nothing here parses it or checks its format.
     */
    private String start_time;// 开始时间
    private String addr;// 地址
    private String detail_desc;// 详细描述
    /**
     * A free string rather than an enum, and one of the four fields used by equals and hashCode.
     */
    private String pay_type;// AA 免费也是活动的一种
    private int reply_total;// 留言条数
    private int collect_total;// 魅力指数
    private int joined_total;// 参与人数
    private String dateline;// 添加时间
    private String update_dateline;// 最后更新时间
    private String photo;// 封面地址
    private String username;// 主办人昵称
    /**
     * A string, not a boolean, so callers must compare its text.
     */
    private String is_master;// 是否是咨询师
    private int grade;         //咨询师等级
    private String avatar;// 主办人头像
    private ArrayList<Photo> photos;// 照片列表
    private boolean joined;// 是否参加
    private boolean collect;// 是否收藏
    private boolean expired;// 是否超过24：00

    /**
     * Both lists are held by reference: a list passed to a setter or returned by a getter is the
     * same object, so a caller's changes show up in this item.
     */
    private ArrayList<User> members_list;// 参与列表
    private ArrayList<SisterReply> reply_list;// 回复列表

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    /**
     * title, pay_type, addr and detail_desc feed hashCode, so changing them while the item is a
     * key in a hash-based set or map makes it unfindable there.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getDetail_desc() {
        return detail_desc;
    }

    public void setDetail_desc(String detail_desc) {
        this.detail_desc = detail_desc;
    }

    public int getReply_total() {
        return reply_total;
    }

    public void setReply_total(int reply_total) {
        this.reply_total = reply_total;
    }

    public int getCollect_total() {
        return collect_total;
    }

    public void setCollect_total(int collect_total) {
        this.collect_total = collect_total;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getUpdate_dateline() {
        return update_dateline;
    }

    public void setUpdate_dateline(String update_dateline) {
        this.update_dateline = update_dateline;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getJoined_total() {
        return joined_total;
    }

    public void setJoined_total(int joined_total) {
        this.joined_total = joined_total;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the stored list itself, or null if setPhotos was never called.
     */
    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public ArrayList<User> getMembers_list() {
        return members_list;
    }

    public void setMembers_list(ArrayList<User> members_list) {
        this.members_list = members_list;
    }

    public ArrayList<SisterReply> getReply_list() {
        return reply_list;
    }

    public void setReply_list(ArrayList<SisterReply> reply_list) {
        this.reply_list = reply_list;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getIs_master() {
        return is_master;
    }

    public void setIs_master(String is_master) {
        this.is_master = is_master;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /**
     * Compares addr, detail_desc, pay_type and title null-safely: two nulls match, and a null
     * against a non-null does not. Counters, flags, uid and lists are ignored. Because the check
     * uses instanceof, a subclass instance can equal a plain SisterDateItem.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SisterDateItem)) return false;

        SisterDateItem that = (SisterDateItem) o;

        // The first mismatching field returns false at once; the field order does not change the
        // outcome.
        if (addr != null ? !addr.equals(that.addr) : that.addr != null) return false;
        if (detail_desc != null ? !detail_desc.equals(that.detail_desc) : that.detail_desc != null) return false;
        if (pay_type != null ? !pay_type.equals(that.pay_type) : that.pay_type != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    /**
     * Combines the same four fields that equals uses, so equal items hash alike; a null field adds
     * 0. For example, with only title set the steps give h, 31h, 961h and then 29791h, where h is
     * title.hashCode() and int overflow wraps.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (pay_type != null ? pay_type.hashCode() : 0);
        result = 31 * result + (addr != null ? addr.hashCode() : 0);
        result = 31 * result + (detail_desc != null ? detail_desc.hashCode() : 0);
        return result;
    }
}
