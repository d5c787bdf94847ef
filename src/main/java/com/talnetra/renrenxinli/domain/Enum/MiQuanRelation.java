/*
 * Possible relationships to a circle: lead, member or stranger.
 */
package com.talnetra.renrenxinli.domain.Enum;

/**
 * 与米圈的关系
 */
public enum MiQuanRelation {
    lead,
    member,
    stranger
}
