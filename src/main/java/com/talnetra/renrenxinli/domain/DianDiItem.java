/*
 * Holds one mood record with its replies and updates its own counters and reply tree on this side.
 * addPraise moves the praise count and flag. updateReply files a new reply into a tree two levels
 * deep and moves the reply count. Both read the stored totals through count, which turns missing
 * or unreadable text into 0 before adding.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;

import me.joesupper.core.dao.domain.DomainObject;

/**
 * One mood record. Counts come as text; praised and collected are the logged-in user's state.
 */
public class DianDiItem extends DomainObject {
	private String uid; // 用户id
	private String username; // 用户名称
	private String sex; // 性别
	private String is_master; // 大师标志
	private boolean anonymous; // 是否匿名
	private String category; // 心情分类
	private String content; // 内容
	private String dateline; // 时间(秒)
	private String photo; // 第一张图片
	private ArrayList<Photo> photos; // 图片列表
	private String praise_total; // 赞数
	private String reply_total; // 回复数
	private boolean praised; // 是否已赞
	private boolean collected; // 是否已关注作者
	private ArrayList<DianDiItemReply> replies; // 回复列表

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getSex() {
		return sex;
	}

	public String getIs_master() {
		return is_master;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public String getCategory() {
		return category;
	}

	public String getContent() {
		return content;
	}

	public String getDateline() {
		return dateline;
	}

	public String getPhoto() {
		return photo;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public String getPraise_total() {
		return praise_total;
	}

	public String getReply_total() {
		return reply_total;
	}

	public boolean isPraised() {
		return praised;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public ArrayList<DianDiItemReply> getReplies() {
		return replies;
	}

	/**
	 * 点赞或取消: praise_total moves by point, and praised follows its sign (1 赞, -1 取消).
	 */
	public void addPraise(int point) {
		// Example: praise_total "4" with point 1 becomes "5" and praised becomes true. With point
		// -1 it becomes "3" and praised becomes false. A point of 0 leaves the count unchanged and
		// still sets praised to false.
		praise_total = String.valueOf(count(praise_total) + point);
		praised = point > 0;
	}

	/**
	 * 新回复: a reply to the record (reply_id empty or "0") is added to replies; a reply to a
	 * reply goes under the listed reply that is, or holds, the one it answers. reply_total moves
	 * by point.
	 */
	public void updateReply(DianDiItemReply reply, int point) {
		// replies is null after parsing when the answer had no list, so the list is created before
		// anything is added.
		if (replies == null) {
			replies = new ArrayList<DianDiItemReply>();
		}
		DianDiItemReply parent = null;
		String to = reply.getReply_id();
		// The search compares reply_id with each id turned into text, so "12" matches a reply
		// whose id is 12. A null reply_id skips the search entirely.
		if (to != null && !"0".equals(to)) {
			for (DianDiItemReply item : replies) {
				if (to.equals(String.valueOf(item.getId()))) {
					parent = item;
				} else if (item.getSub_reply() != null) {
					for (DianDiItemReply sub : item.getSub_reply()) {
						if (to.equals(String.valueOf(sub.getId()))) {
							parent = item;
						}
					}
				}
				// Stops at the first top-level reply that matches. When nothing matches, parent
				// stays null and the reply is added at the top level.
				if (parent != null) {
					break;
				}
			}
		}
		if (parent == null) {
			replies.add(reply);
		} else {
			parent.addSub_reply(reply);
		}
		// The count moves by point wherever the reply was filed, so nested replies count as well.
		// For example, "2" with point 1 becomes "3".
		reply_total = String.valueOf(count(reply_total) + point);
	}

	/**
	 * Returns 0 for null or non-numeric text, because Integer.parseInt throws
	 * NumberFormatException for both. So a total of "abc" plus 1 is stored as "1".
	 */
	private static int count(String total) {
		try {
			return Integer.parseInt(total);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Equal when the ids match, so an edited copy finds its row.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DianDiItem)) return false;
		// Only ids are compared. hashCode returns the same id, so equal records land in the same
		// place in hashed collections.
		return getId() == ((DianDiItem) o).getId();
	}

	@Override
	public int hashCode() {
		return getId();
	}
}
