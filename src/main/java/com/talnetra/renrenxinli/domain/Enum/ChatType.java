/*
 * Chat service kinds, each pairing a numeric code with a display label; free and free_new share
 * code 0 and the same label, so the value alone cannot tell them apart.
 */
package com.talnetra.renrenxinli.domain.Enum;

public enum ChatType {
    free(0, "免费服务"), // 免费服务【义工身份】
    free_new(0, "免费服务"), // 免费服务【付费用户享受】
    every(1, "包次服务"), // 一时聊天
    week(2, "包周服务"), // 一周聊天
    month(3, "包月服务"); // 一月聊天


    ChatType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    private int value;
    private String desc;

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
