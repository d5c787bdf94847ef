/*
 * Same bottom-menu rows as DialogMoreButtonsAdapter, except that setText labels each button with
 * the item's name rather than a string resource.
 */
package com.talnetra.renrenxinli.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.talnetra.renrenxinli.domain.DialogButtonItem;

import java.util.ArrayList;

/**
 * 底部菜单的按钮，文字是各项的名称（服务器给出的选项或直接给的文字），背景和文字颜色取自各项
 */
public class DialogMoreNetItemAdapter extends DialogMoreButtonsAdapter {

	public DialogMoreNetItemAdapter(Activity context, ArrayList<DialogButtonItem> contents) {
		super(context, contents);
	}

	@Override
	protected void setText(TextView button, DialogButtonItem item) {
		button.setText(item.getName());
	}
}
