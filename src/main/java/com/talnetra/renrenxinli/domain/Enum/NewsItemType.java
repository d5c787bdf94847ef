/*
 * Kinds of news entries: chat, posts, check_list and member_circular.
 */
package com.talnetra.renrenxinli.domain.Enum;

public enum NewsItemType {
    chat, // 聊天消息
    posts, // 米圈帖子
    check_list,
    member_circular
}
