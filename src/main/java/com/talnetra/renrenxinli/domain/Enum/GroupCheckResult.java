package com.talnetra.renrenxinli.domain.Enum;

/**
 * 米群申请加入的结果
 */
public enum GroupCheckResult {
    /**
     * There is no numeric value, so a result is identified only by its constant name or ordinal.
     */
    accept, // 接受
    reject, // 拒绝
    del,    // 删除
    clean   // 全部清空
}
