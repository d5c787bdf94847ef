/*
 * Models a notice about a member joining a group. It holds the user, group and message fields
 * along with a join state in active. The three state checks read active, and equals and hashCode
 * both depend on the same five text fields. showDelete is a display flag that starts false.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;
import me.joesupper.core.json.support.Json;

/**
 * 群员加入
 */
public class GroupCircularItem extends DomainObject implements Json {
    private String uid;//  		用户id
    private String msg;//			消息
    private String dateline;//		时间
    private String miqun_id;//     群聊id
    private String miqun_name;//	群聊名称
    private String pic;//			用户头像
    private String user_name;//		用户姓名
    private String user_is_master;//大师标志
    private int active; // -1拒绝加入,0未处理,1同意加入

    /**
     * 是否显示删除
     */
    private boolean showDelete = false;

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * The three checks cover only -1, 0 and 1. Any other value, such as 2, makes all three false.
     */
    public boolean isAllow() {
        return 1 == this.active;
    }

    public boolean isRefuse() {
        return -1 == this.active;
    }

    public boolean isDefault() {
        return 0 == this.active;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getMiqun_id() {
        return miqun_id;
    }

    public void setMiqun_id(String miqun_id) {
        this.miqun_id = miqun_id;
    }

    public String getMiqun_name() {
        return miqun_name;
    }

    public void setMiqun_name(String miqun_name) {
        this.miqun_name = miqun_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_is_master() {
        return user_is_master;
    }

    public void setUser_is_master(String user_is_master) {
        this.user_is_master = user_is_master;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The instanceof test also accepts subclasses of this class.
        if (!(obj instanceof GroupCircularItem)) return false;

		GroupCircularItem that = (GroupCircularItem) obj;

        return !(miqun_id != null ? !miqun_id.equals(that.miqun_id) : that.miqun_id != null)
                && !(miqun_name != null ? !miqun_name.equals(that.miqun_name) : that.miqun_name != null)
                && !(msg != null ? !msg.equals(that.msg) : that.msg != null)
                && !(uid != null ? !uid.equals(that.uid) : that.uid != null)
                && !(user_name != null ? !user_name.equals(that.user_name) : that.user_name != null);

    }

    @Override
    public int hashCode() {
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + (miqun_id != null ? miqun_id.hashCode() : 0);
        result = 31 * result + (miqun_name != null ? miqun_name.hashCode() : 0);
        result = 31 * result + (user_name != null ? user_name.hashCode() : 0);
        return result;
    }
}
