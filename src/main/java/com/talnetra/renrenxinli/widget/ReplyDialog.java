/*
 * A dialog whose content is always the reply input layout, set in the constructor with the given
 * theme.
 */
package com.talnetra.renrenxinli.widget;

import android.app.Dialog;
import android.content.Context;

import com.talnetra.renrenxinli.R;

/**
 * 底部回复框：输入框、表情按钮、发送按钮和表情页（input_for_reply），由 CommonTool.showReply 填充
 */
public class ReplyDialog extends Dialog {

	public ReplyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.input_for_reply);
	}
}
