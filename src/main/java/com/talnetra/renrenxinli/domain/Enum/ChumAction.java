/*
 * Kinds of group membership action: join, quit or reject.
 */
package com.talnetra.renrenxinli.domain.Enum;

/**
 * 米群的加入类型
 */
public enum ChumAction {
    join, quit, reject
}
