package com.talnetra.renrenxinli.domain.Enum;

/**
 * The pay_type option shares its name with the pay_type field of SisterDateItem.
 */
public enum OptionType {  // 系统属性的选项用来请求 options接口
    sex, // 用户性别
    marital, // 用户婚恋状态
    zhensuo_question_type, // 发布问题，问题类型
    zhensuo_master_occupation, // 交押金，咨询师职业
    zhensuo_master_skill, // 交押金，咨询师技能
    pay_type, // 约姐妹活动费用类型
    report_type; /// 举报类型
}
