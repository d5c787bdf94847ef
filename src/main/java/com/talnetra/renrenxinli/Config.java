/*
 * Builds the fixed entry lists that screens pass to bottom button dialogs and top popups. Every
 * public method builds a new list from string resource ids on each call, so a caller that changes
 * its list does not affect any other menu. Bottom lists go through items, which styles each entry
 * and adds the cancel entry at the end. Popup lists hold only the ids they are given.
 */
package com.talnetra.renrenxinli;

import java.util.ArrayList;

import com.talnetra.renrenxinli.domain.DialogButtonItem;
import com.talnetra.renrenxinli.domain.TopPopupItem;

/**
 * The fixed menus: bottom button lists (DialogUtil.dialogMoreButtons) and top popups (TopPopup).
 * Callers tell the entries apart by their string resource (getRid / getR_title). Every bottom
 * list ends with a cancel entry, which no caller acts on.
 */
public final class Config {

	/**
	 * Ordinary entry: the plain selector background with gray text.
	 */
	private static DialogButtonItem item(int rid) {
		return new DialogButtonItem(rid, R.drawable.dialog_item_selector, R.color.as_gray5);
	}

	/**
	 * Cancel entry: its own selector with white text, so it looks different from the entries above
	 * it.
	 */
	private static DialogButtonItem cancel(int rid) {
		return new DialogButtonItem(rid, R.drawable.dialog_item_cancel_selector, R.color.white);
	}

	/**
	 * Entries keep the order of the arguments and cancel always comes last. For example,
	 * items(take_photo, take_album) gives three entries, with cancel at index 2; with no ids the
	 * list holds only cancel.
	 */
	private static ArrayList<DialogButtonItem> items(int... rids) {
		ArrayList<DialogButtonItem> items = new ArrayList<DialogButtonItem>();
		for (int rid : rids) {
			items.add(item(rid));
		}
		items.add(cancel(R.string.as_cancel));
		return items;
	}

	/**
	 * Unlike items, this adds no cancel entry, so a popup holds exactly the given ids in the given
	 * order.
	 */
	private static ArrayList<TopPopupItem> popup(int... rids) {
		ArrayList<TopPopupItem> items = new ArrayList<TopPopupItem>();
		for (int rid : rids) {
			items.add(new TopPopupItem(rid));
		}
		return items;
	}

	/** 拍照, 相册 */
	public static ArrayList<DialogButtonItem> initTakeData() {
		return items(R.string.take_photo, R.string.take_album);
	}

	/** 删除; its cancel entry is R.string.cancel, which the record list answers with a toast. */
	public static ArrayList<DialogButtonItem> initNewsItemData() {
		// Built directly rather than through items, because this list's cancel entry uses
		// R.string.cancel instead of R.string.as_cancel.
		ArrayList<DialogButtonItem> items = new ArrayList<DialogButtonItem>();
		items.add(item(R.string.delete));
		items.add(cancel(R.string.cancel));
		return items;
	}

	/** 移出黑名单 */
	public static ArrayList<DialogButtonItem> initBlackListItemData() {
		return items(R.string.delete_black_list);
	}

	/** 举报, 拉黑 */
	public static ArrayList<DialogButtonItem> initPersonalHomeData() {
		return items(R.string.report, R.string.add_blacklist);
	}

	/** 举报, 移出黑名单: for a user already in the black list. */
	public static ArrayList<DialogButtonItem> initPersonalHomeDataBlack() {
		return items(R.string.report, R.string.delete_black_list);
	}

	/** 置顶, 删除 */
	public static ArrayList<DialogButtonItem> initChumCircleItemData() {
		return items(R.string.mark_top, R.string.delete);
	}

	/** 分享, 举报, and 删除 only for the topic's owner. */
	public static ArrayList<DialogButtonItem> initTopicMoreData(boolean isOwner) {
		// Owners get delete before cancel, four entries in all; everyone else gets three. Share
		// and report stay at indexes 0 and 1 either way.
		return isOwner ? items(R.string.share, R.string.report, R.string.delete)
				: items(R.string.share, R.string.report);
	}

	/** 举报 */
	public static ArrayList<DialogButtonItem> initTopicReport() {
		return items(R.string.report);
	}

	/** 分享, 举报, and 删除 only for the publisher of the date. */
	public static ArrayList<DialogButtonItem> initSistersDetailMoreData(boolean isOwner) {
		return isOwner ? items(R.string.share, R.string.report, R.string.delete)
				: items(R.string.share, R.string.report);
	}

	/** 创建米群, 搜索米群 */
	public static ArrayList<TopPopupItem> initPopupGroup() {
		return popup(R.string.created_group, R.string.search_group);
	}

	/** 创建米圈, 搜索米圈 */
	public static ArrayList<TopPopupItem> initPopupChumCircle() {
		return popup(R.string.created_chumcircle, R.string.search_chumcircle);
	}

	/** 咨询记录, 咨询设置 */
	public static ArrayList<TopPopupItem> initAdvisoryHomePopupData() {
		return popup(R.string.advisory_record, R.string.advisory_setting);
	}
}
