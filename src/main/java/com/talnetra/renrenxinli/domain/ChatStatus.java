/*
 * Holds the state of one chat: its type, a count, an expiry value and whether the master is
 * online. Each value has a plain getter and setter, except that the count can also be raised
 * through a guarded add.
 */
package com.talnetra.renrenxinli.domain;

import com.talnetra.renrenxinli.domain.Enum.ChatType;

import me.joesupper.core.dao.domain.DomainObject;

public class ChatStatus extends DomainObject {
    private ChatType type;
    private int number;
    private int expires;
    private boolean master_online;

    public ChatType getType() {
        return type;
    }

    public void setType(ChatType type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    /**
     * 仅当次数大于0时累加
     *
     * @param number 增量
     */
    public void addNumber(int number) {
        if (this.number > 0) {
            this.number += number;
        }
    }

    public boolean isMaster_online() {
        return master_online;
    }

    public void setMaster_online(boolean master_online) {
        this.master_online = master_online;
    }

    @Override
    public String toString() {
        return "ChatStatus{" +
                "type=" + type +
                ", number=" + number +
                ", expires=" + expires +
                ", master_online=" + master_online +
                '}';
    }
}
