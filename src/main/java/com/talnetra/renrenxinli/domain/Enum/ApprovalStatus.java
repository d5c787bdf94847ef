package com.talnetra.renrenxinli.domain.Enum;

/**
 * 押金状态
 */
public enum ApprovalStatus {
    /**
     * There is no value field, so only name() or ordinal() identifies a status.
     */
    certified, // 未付押金，没有拍照
    upload,    // 拍照
    going,     // 交押金审核中
    not        // 审核没通过
}
