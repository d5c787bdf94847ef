package com.talnetra.renrenxinli.domain.Enum;

/**
 * 米群的类型
 */
public enum ListType {
    /**
     * mine has ordinal 0 and recommend has ordinal 1. Reordering the constants changes ordinal().
     */
    mine, //自己的
    recommend // 推荐的
}
