package com.talnetra.renrenxinli.domain.Enum;

/**
 * 米群聊的关系类型
 */
public enum RelationType {
    /**
     * name() returns the lowercase words master and user.
     */
    master,  // 咨询师
    user // 用户
}
