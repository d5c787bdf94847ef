/*
 * Builds the app's styled dialogs: a tips dialog with a title, optional detail, optional cancel
 * button and a confirm button, plus two list dialogs that report the tapped DialogButtonItem. The
 * int overloads of tipsDialog resolve string resources and all funnel into the String version,
 * passing null for the parts they omit so those views are not made visible. Each builder gets a
 * Dialog from generateDialog, sizes it with transparentDialog, shows it, and then wires its views.
 * The latest dialog of each kind is kept in the public static fields tipsDialog and buttonsDialog,
 * and callbacks run after the dialog is dismissed.
 */
package com.talnetra.renrenxinli.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.adapter.DialogMoreButtonsAdapter;
import com.talnetra.renrenxinli.adapter.DialogMoreNetItemAdapter;
import com.talnetra.renrenxinli.domain.DialogButtonItem;

import java.util.ArrayList;

import me.joesupper.core.Callback;
import me.joesupper.core.util.StringUtils;

public class DialogUtil {

    /**
     * The latest tips dialog. Each dialog's buttons dismiss that dialog, even after a newer one
     * has replaced it here.
     */
    public static Dialog tipsDialog;

    public static void tipsDialog(final Activity activity,
            final int tipsTitle, final int tipsDetail, final int tipsNo, 
            final int tipsYes, final Callback<Boolean> callback) {
        tipsDialog(activity, activity.getString(tipsTitle), activity.getString(tipsDetail), 
        		activity.getString(tipsNo), activity.getString(tipsYes), callback);
    }
    
    /**
     * Title, detail and confirm only; tipsNo is passed as null, so no cancel button is made
     * visible.
     */
    public static void tipsDialog(Base activity, int tipsTitle, int tipsDetail, 
    		boolean hasNo, int tipsYes, Callback<Boolean> callback) {
    	tipsDialog(activity, activity.getString(tipsTitle), activity.getString(tipsDetail), 
    			null, activity.getString(tipsYes), callback);
    }
    
    /**
     * Title with cancel and confirm, but no detail.
     */
    public static void tipsDialog(final Activity activity,
            final int tipsTitle, final int tipsNo, 
            final int tipsYes, final Callback<Boolean> callback) {
        tipsDialog(activity, activity.getString(tipsTitle), null, 
        		activity.getString(tipsNo), activity.getString(tipsYes), callback);
    }
    
    /**
     * Title and confirm only.
     */
    public static void tipsDialog(Base activity, int tipsTitle, int tipsYes, Callback<Boolean> callback) {
    	tipsDialog(activity, activity.getString(tipsTitle), null, 
    			null, activity.getString(tipsYes), callback);
    }
    
    /**
     * The title and confirm text are always set. The detail, and the cancel button with its
     * divider line, are made visible only for non-empty strings. Confirm calls callback with true
     * and cancel with false, each after dismissing. Closing by back or by touching outside calls
     * nothing.
     */
    public static void tipsDialog(final Activity activity,
            final String tipsTitle, final String tipsDetail, final String tipsNo, 
            final String tipsYes, final Callback<Boolean> callback) {
        tipsDialog = generateDialog(activity, R.layout.dialog_tips, null);
        // Sets the width to 90% of the display without pinning the window to the bottom.
        transparentDialog(tipsDialog, 0.9f);
        tipsDialog.setCanceledOnTouchOutside(true);
        tipsDialog.show();
        TextView title = (TextView) tipsDialog.findViewById(R.id.dialog_title);
        TextView detail = (TextView) tipsDialog.findViewById(R.id.dialog_detail);
        ImageView line = (ImageView) tipsDialog.findViewById(R.id.dialog_line);
        TextView no = (TextView) tipsDialog.findViewById(R.id.dialog_no);
        TextView yes = (TextView) tipsDialog.findViewById(R.id.dialog_yes);
        title.setText(tipsTitle);
        if (!StringUtils.isEmpty(tipsDetail)) {
        	detail.setText(tipsDetail); 
        	detail.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(tipsNo)) {
        	no.setText(tipsNo); 
        	no.setVisibility(View.VISIBLE); 
        	line.setVisibility(View.VISIBLE);
        }
        yes.setText(tipsYes);
        final Dialog shown = tipsDialog;
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown != null) {
                    shown.dismiss();
                }
                // Both buttons share this listener, so the view id decides which value reaches
                // callback.
                switch (v.getId()) {
                    case R.id.dialog_yes:
                        callback.call(true);
                        break;
                    case R.id.dialog_no:
                        callback.call(false);
                        break;
                }
            }
        };
        no.setOnClickListener(buttonListener);
        yes.setOnClickListener(buttonListener);
    }
    
    /**
     * The item listeners read this field at click time, so they dismiss whichever dialog the
     * latest call to dialogMoreButtons or dialogMoreNetItemButtons stored.
     */
    public static Dialog buttonsDialog;
    /**
     * Lists items through DialogMoreButtonsAdapter in a full-width dialog pinned to the bottom. A
     * tap dismisses the dialog and passes the adapter's item at that position to callback.
     * Touching outside closes the dialog without a callback.
     */
    public static void dialogMoreButtons(final Activity activity,
            final ArrayList<DialogButtonItem> items, final Callback<DialogButtonItem> callback) {
        buttonsDialog = generateDialog(activity, R.layout.dialog_more_buttons, null);
        transparentDialog(buttonsDialog, 1, true);
        buttonsDialog.setCanceledOnTouchOutside(true);
        buttonsDialog.show();
        ListView listView = (ListView) buttonsDialog.findViewById(R.id.dialog_button_list);
        final DialogMoreButtonsAdapter buttonsAdapter = new DialogMoreButtonsAdapter(activity, items);
        listView.setAdapter(buttonsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (buttonsDialog != null) {
                    buttonsDialog.dismiss();
                }
                DialogButtonItem item = (DialogButtonItem) buttonsAdapter.getItem(position);
                callback.call(item);
            }
        });
    }
    
    /**
     * Same as dialogMoreButtons but with DialogMoreNetItemAdapter; it shares the buttonsDialog
     * field.
     */
    public static void dialogMoreNetItemButtons(final Activity activity,
    		final ArrayList<DialogButtonItem> items, final Callback<DialogButtonItem> callback) {
    	buttonsDialog = generateDialog(activity, R.layout.dialog_more_buttons, null);
    	transparentDialog(buttonsDialog, 1, true);
    	buttonsDialog.setCanceledOnTouchOutside(true);
    	buttonsDialog.show();
    	ListView listView = (ListView) buttonsDialog.findViewById(R.id.dialog_button_list);
    	final DialogMoreNetItemAdapter buttonsAdapter = new DialogMoreNetItemAdapter(activity, items);
    	listView.setAdapter(buttonsAdapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    			if (buttonsDialog != null) {
    				buttonsDialog.dismiss();
    			}
    			DialogButtonItem item = (DialogButtonItem) buttonsAdapter.getItem(position);
    			callback.call(item);
    		}
    	});
    }
    
    /**
     * Same sizing, but the window keeps its default gravity instead of being pinned to the bottom.
     */
    private static void transparentDialog(Dialog dialog, float scale) {
    	transparentDialog(dialog, scale, false);
    }
    
    /**
     * Transparent background, width = display width × scale, e.g. 1080 px × 0.9 = 972 px.
     * atBottom pins the window to the bottom.
     */
    public static void transparentDialog(Dialog dialog, float scale, 
    		boolean atBottom) {
    	dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    	Window dialogWindow = dialog.getWindow();
    	WindowManager w = dialog.getWindow().getWindowManager();
        Display d = w.getDefaultDisplay();
        // The width set on these attributes takes effect only when they are written back through
        // setAttributes.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        if (atBottom) {
        	dialogWindow.setGravity(Gravity.BOTTOM);
        }
        p.width = (int) (d.getWidth() * scale); // 宽度为屏幕几分之几
        dialogWindow.setAttributes(p);
    }

    /**
     * Creates a dialog, not yet shown, with the menuDialog style and the given layout, cancelable
     * by back. cancelListener is registered only when non-null, and every caller here passes null.
     */
    private static Dialog generateDialog(final Activity activity, final int layout, 
    		final DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(activity, R.style.menuDialog);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }
}
