/*
 * Holds one row of the follow, fans or block lists. Equality rests on the pair of user ids rather
 * than the row id, so two rows for the same pair match whatever their other fields say.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * A follow or block row: uid acts on match_id (follows or blocks), username, resume and
 * master_active describe the other party.
 */
public class Relation extends DomainObject {
	private String uid; // 用户id
	private String match_id; // 对方id
	private String username; // 用户名称
	private String resume; // 个性签名
	private String dateline; // 时间(秒)
	private String master_active; // 大师标志

	public String getUid() {
		return uid;
	}

	public String getMatch_id() {
		return match_id;
	}

	public String getUsername() {
		return username;
	}

	public String getResume() {
		return resume;
	}

	public String getDateline() {
		return dateline;
	}

	public String getMaster_active() {
		return master_active;
	}

	public boolean isMaster() {
		// Two raw values count as a counsellor, "1" and "9". Null or any other text gives false.
		return "1".equals(master_active) || "9".equals(master_active);
	}

	/**
	 * Equal when uid and match_id match, so a copy sent in a broadcast finds its row.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Relation)) return false;
		Relation that = (Relation) o;
		// A null field equals only null, so two rows that both lack uid and match_id are equal.
		return (uid != null ? uid.equals(that.uid) : that.uid == null)
				&& (match_id != null ? match_id.equals(that.match_id) : that.match_id == null);
	}

	@Override
	public int hashCode() {
		int result = uid != null ? uid.hashCode() : 0;
		// Combines both ids in the usual 31-based way, with 0 for a null id, so rows that are
		// equal always hash alike.
		result = 31 * result + (match_id != null ? match_id.hashCode() : 0);
		return result;
	}
}
