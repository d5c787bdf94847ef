package com.talnetra.renrenxinli.domain.Enum;

/**
 * 有新消息的类型
 */
public enum CircularType {
    /**
     * The first constant uses the prefix miquan and the other two use miqun. Renaming any of them
     * changes name().
     */
    miquan_reply, // 回复
    miqun_apply,  // 申请加入
    miqun_joined  // 群有人加入
}
