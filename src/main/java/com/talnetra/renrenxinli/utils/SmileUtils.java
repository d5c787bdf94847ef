/*
 * Maps 35 emoticon codes to drawables and builds the parts of an emoticon keyboard. The static
 * block pairs each ee_ constant with the icon at the same index in icons, so both lists must keep
 * the same order and length. getExpressionRes makes the names ee_1 to ee_n, getGridChildView
 * splits them into two grid pages that each end in a delete cell, and getSmiledText replaces codes
 * in message text with image spans.
 */
package com.talnetra.renrenxinli.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情：每个表情是一段文字（如"[微笑]"），显示时换成图片。字段名与 drawable 名相同（ee_1..ee_35），
 * 表情格子的 tag 就是字段名，页面通过反射读取字段值，所以这个类不能混淆。
 */
public class SmileUtils {

	public static final String ee_1 = "[微笑]";
	public static final String ee_2 = "[大笑]";
	public static final String ee_3 = "[害羞]";
	public static final String ee_4 = "[调皮]";
	public static final String ee_5 = "[惊讶]";
	public static final String ee_6 = "[难过]";
	public static final String ee_7 = "[生气]";
	public static final String ee_8 = "[流泪]";
	public static final String ee_9 = "[可爱]";
	public static final String ee_10 = "[得意]";
	public static final String ee_11 = "[偷笑]";
	public static final String ee_12 = "[疑问]";
	public static final String ee_13 = "[晕倒]";
	public static final String ee_14 = "[再见]";
	public static final String ee_15 = "[睡觉]";
	public static final String ee_16 = "[发呆]";
	public static final String ee_17 = "[尴尬]";
	public static final String ee_18 = "[抓狂]";
	public static final String ee_19 = "[委屈]";
	public static final String ee_20 = "[鼓掌]";
	public static final String ee_21 = "[亲亲]";
	public static final String ee_22 = "[拥抱]";
	public static final String ee_23 = "[握手]";
	public static final String ee_24 = "[胜利]";
	public static final String ee_25 = "[爱心]";
	public static final String ee_26 = "[心碎]";
	public static final String ee_27 = "[玫瑰]";
	public static final String ee_28 = "[凋谢]";
	public static final String ee_29 = "[太阳]";
	public static final String ee_30 = "[月亮]";
	public static final String ee_31 = "[礼物]";
	public static final String ee_32 = "[蛋糕]";
	public static final String ee_33 = "[咖啡]";
	public static final String ee_34 = "[点赞]";
	public static final String ee_35 = "[加油]";

	/** 每页表情数，第 1 页放前 20 个，第 2 页放其余的；每页最后一格是删除键 */
	private static final int PAGE_SIZE = 20;

	private static final String DELETE = "delete_expression";

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/** 表情文字 → 图片 */
	private static final Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();

	/** ee_1..ee_35 的图片 */
	private static final int[] icons = {
			R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7,
			R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14,
			R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21,
			R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25, R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28,
			R.drawable.ee_29, R.drawable.ee_30, R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35 };

	static {
		// keys[i] is paired with icons[i]; a key added out of order shows the wrong picture, and
		// more keys than icons throws ArrayIndexOutOfBoundsException here.
		String[] keys = { ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10, ee_11, ee_12,
				ee_13, ee_14, ee_15, ee_16, ee_17, ee_18, ee_19, ee_20, ee_21, ee_22, ee_23, ee_24,
				ee_25, ee_26, ee_27, ee_28, ee_29, ee_30, ee_31, ee_32, ee_33, ee_34, ee_35 };
		for (int i = 0; i < keys.length; i++) {
			// LinkedHashMap keeps insertion order, so getSmiledText tries the codes from ee_1
			// upward.
			emoticons.put(keys[i], icons[i]);
		}
	}

	/**
	 * 把文字中的表情换成图片；null 当作空文字
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
		// Searching runs on a plain String while spans go on spannable; both hold the same
		// characters, so positions match.
		String content = spannable.toString();
		for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
			String key = entry.getKey();
			// Every occurrence is found, not only the first, by restarting after each match; e.g.
			// "[微笑]hi[微笑]" gets spans at 0 to 4 and 6 to 10.
			int start = content.indexOf(key);
			while (start != -1) {
				int end = start + key.length();
				// Ranges that already overlap an ImageSpan are left alone, so no second image is
				// laid over the same characters.
				if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
					// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted right before or after a code
					// out of its image span.
					spannable.setSpan(new ImageSpan(context, entry.getValue()), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				start = content.indexOf(key, end);
			}
		}
		return spannable;
	}

	/**
	 * 是否正好是一个表情
	 */
	public static boolean containsKey(String key) {
		// Matches the whole string only, e.g. "[微笑]" is true but "hi[微笑]" is false; the ee_ field
		// names are not keys.
		return emoticons.containsKey(key);
	}

	/**
	 * 表情名列表 ee_1..ee_n
	 */
	public static List<String> getExpressionRes(int count) {
		List<String> reslist = new ArrayList<String>();
		// count should not exceed 35, since each name later becomes an index into icons; e.g.
		// count 35 gives ee_1 to ee_35.
		for (int x = 1; x <= count; x++) {
			reslist.add("ee_" + x);
		}
		return reslist;
	}

	/**
	 * 表情的一页：page 1 是前 20 个，page 2 是其余的，最后一格是删除键（tag "delete_expression"）。
	 * 每个格子的 tag 是表情字段名。
	 */
	public static View getGridChildView(Context context, AdapterView.OnItemClickListener listener,
			List<String> reslist, int page) {
		View view = LayoutInflater.from(context).inflate(R.layout.expression_gridview, null);
		ExpandGridView gridView = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (page == 1) {
			// Math.min keeps subList in range for short lists, e.g. 12 names put all 12 on page 1
			// and leave page 2 with just the delete cell.
			list.addAll(reslist.subList(0, Math.min(PAGE_SIZE, reslist.size())));
		} else {
			// Any page number other than 1 gets the rest, e.g. with 35 names indexes 20 to 34,
			// fifteen emoticons.
			list.addAll(reslist.subList(Math.min(PAGE_SIZE, reslist.size()), reslist.size()));
		}
		// Added after the slice, so the delete cell is always last: 21 cells on page 1 and 16 on
		// page 2 with 35 names.
		list.add(DELETE);
		gridView.setAdapter(new ExpressionAdapter(context, list));
		gridView.setOnItemClickListener(listener);
		return view;
	}

	private static class ExpressionAdapter extends ArrayAdapter<String> {

		ExpressionAdapter(Context context, List<String> objects) {
			super(context, R.layout.row_expression, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the image and tag are reset below every time, so a row
			// never keeps an old cell's content.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_expression, null);
			}
			String filename = getItem(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
			if (DELETE.equals(filename)) {
				imageView.setImageResource(android.R.drawable.ic_input_delete);
			} else {
				// Takes the number after "ee_", e.g. "ee_12" gives 12 and icons[11]; a name in any
				// other form makes parseInt throw.
				imageView.setImageResource(icons[Integer.parseInt(filename.substring(3)) - 1]);
			}
			// The tag sits on the row view, which the item click listener receives as the clicked
			// view.
			convertView.setTag(filename);
			return convertView;
		}
	}
}
