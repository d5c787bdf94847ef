/*
 * Static helpers for an Android app: date strings, age and zodiac sign from a Calendar, a share
 * chooser, circular avatar loading, coloured text spans, avatar URLs built on the server base, and
 * a bottom reply dialog with an expression pager. The date helpers stand alone: getTime yields an
 * underscore form, while calToStr and isToday share the dash form yyyy-MM-dd. toBirthday parses a
 * dash-separated string into a Calendar that getAge and getConstellation can read. roundPicture
 * falls back to userAvatar when no avatar URL is given. showReply and loginTips build or size
 * their dialogs through DialogUtil and report results through a Callback.
 */
package com.talnetra.renrenxinli.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.activity.Login;
import com.talnetra.renrenxinli.activity.PictureSlideActivity;
import com.talnetra.renrenxinli.adapter.ExpressionPagerAdapter;
import com.talnetra.renrenxinli.domain.Enum.Constellation;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.widget.ReplyDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.joesupper.core.Callback;
import me.joesupper.core.util.StringUtils;

import static com.talnetra.renrenxinli.domain.Enum.Constellation.*;

public final class CommonTool {
	
	/**
	 * Joins year, month and day with underscores, padding month and day to two digits; Calendar
	 * month index 2 becomes 3 and then "03".
	 */
	public static String getTime(Calendar calendar) {
		return calendar.get(Calendar.YEAR) + "_" + timeFormat(calendar.get(Calendar.MONTH) + 1) 
				+ "_" + timeFormat(calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Adds a leading zero to any value below 10, so 7 gives "07" and 12 stays "12".
	 */
	private static String timeFormat(int time) {
		return 10 > time ? "0" + time : String.valueOf(time);
	}
	
	/**
	 * Whole years from birthDay to now: take the difference of the years, then subtract one when
	 * this year's birthday has not yet come. A birthDay later than now returns 0.
	 */
	public static int getAge(Calendar birthDay) {
        Calendar cal = Calendar.getInstance();
        // 出生日期晚于当前时间，无法计算
        if (cal.before(birthDay)) {
            return 0;
        } else {
	        // 当前年月日
	        int yearNow = cal.get(Calendar.YEAR);
	        int monthNow = cal.get(Calendar.MONTH) + 1;
	        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
	        
	        // 出生年月日
	        cal.setTime(birthDay.getTime());
	        int yearBirth = birthDay.get(Calendar.YEAR);
	        int monthBirth = birthDay.get(Calendar.MONTH) + 1;
	        int dayOfMonthBirth = birthDay.get(Calendar.DAY_OF_MONTH);
	
	        // 计算整岁数
	        int age = yearNow - yearBirth;
	        // The age drops by one when the current month is earlier than the birth month, or is
	        // the same month with an earlier day. Born month 8 day 15, now month 8 day 10: the
	        // year difference drops by one; from day 15 on it stands.
	        if (monthNow <= monthBirth) {
	            if (monthNow == monthBirth) {
	                if (dayOfMonthNow < dayOfMonthBirth) {
	                	age--;
	                }
	            }
	            else {
	            	age--;
	            }
	        }
	        return age;
        }
    }
	
	/**
	 * True only when record equals today in yyyy-MM-dd form, as calToStr produces; the underscore
	 * form from getTime never matches, and a null record throws.
	 */
	public static boolean isToday(String record) {
		Calendar today = Calendar.getInstance();
        return record.equals(dateStyleYMD().format(today.getTime()));
	}
	
	public static String calToStr(Calendar recordCal) {
		return dateStyleYMD().format(recordCal.getTime());
	}
	
	/**
	 * Returns a new formatter on each call because SimpleDateFormat instances must not be shared
	 * between threads.
	 */
	private static SimpleDateFormat dateStyleYMD() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * Starts from the current instant and overwrites year, month and day from at most the first
	 * three dash-separated parts. Missing parts keep today's values and the time of day stays as
	 * now, so "1990-7" sets year 1990 and month index 6 but leaves the day of month. Extra parts
	 * are ignored, and a non-numeric part throws NumberFormatException.
	 */
	public static Calendar toBirthday(String birthday) {
		Calendar calBirthday = Calendar.getInstance();
		String[] split = birthday.split("-");
		int len = split.length;
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				String year = split[i];
				calBirthday.set(Calendar.YEAR, Integer.parseInt(year));
			}
			
			if (i == 1) {
				String month = split[i];
				// Calendar months are zero-based, so "7" is stored as 6.
				calBirthday.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			}
			
			if (i == 2) {
				// Calendar is lenient by default, so a day past the month's end rolls into the
				// next month rather than failing.
				calBirthday.set(Calendar.DATE, Integer.parseInt(split[i]));
			}
		}
		
		return calBirthday;
	}
	
	/**
	 * Maps a birth month and day to a zodiac sign. Each month case compares the day with the last
	 * day of the earlier sign: month 3 day 21 gives Aries, and day 20 gives Pisces.
	 */
	public static Constellation getConstellation(Calendar birthDay) {
		Constellation constellatInEnum = null;
		
		birthDay.get(Calendar.YEAR);
		int monthBirth = birthDay.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = birthDay.get(Calendar.DAY_OF_MONTH);
		
		// Capricorn appears twice, for late December and for early January, because that sign
		// spans the year end.
		switch (monthBirth) {
		case 1:
			if (dayOfMonthBirth > 19) {
				constellatInEnum = Aquarius;
			} else {
				constellatInEnum = Capricorn;
			}
			break;
		case 2:
			if (dayOfMonthBirth > 18) {
				constellatInEnum = Pisces;
			} else {
				constellatInEnum = Aquarius;
			}
			break;
		case 3:
			if (dayOfMonthBirth > 20) {
				constellatInEnum = Aries;
			} else {
				constellatInEnum = Pisces;
			}
			break;
		case 4:
			if (dayOfMonthBirth > 19) {
				constellatInEnum = Taurus;
			} else {
				constellatInEnum = Aries;
			}
			break;
		case 5:
			if (dayOfMonthBirth > 20) {
				constellatInEnum = Gemini;
			} else {
				constellatInEnum = Taurus;
			}
			break;
		case 6:
			if (dayOfMonthBirth > 22) {
				constellatInEnum = Cancer;
			} else {
				constellatInEnum = Gemini;
			}
			break;
		case 7:
			if (dayOfMonthBirth > 23) {
				constellatInEnum = Leo;
			} else {
				constellatInEnum = Cancer;
			}
			break;
		case 8:
			if (dayOfMonthBirth > 22) {
				constellatInEnum = Virgo;
			} else {
				constellatInEnum = Leo;
			}
			break;
		case 9:
			if (dayOfMonthBirth > 22) {
				constellatInEnum = Libra;
			} else {
				constellatInEnum = Virgo;
			}
			break;
		case 10:
			if (dayOfMonthBirth > 23) {
				constellatInEnum = Scorpio;
			} else {
				constellatInEnum = Libra;
			}
			break;
		case 11:
			if (dayOfMonthBirth > 22) {
				constellatInEnum = Sagittarius;
			} else {
				constellatInEnum = Scorpio;
			}
			break;
		case 12:
			if (dayOfMonthBirth > 21) {
				constellatInEnum = Capricorn;
			} else {
				constellatInEnum = Sagittarius;
			}
			break;
		}

		return constellatInEnum;
	}
	
	/**
	 * Sends msgTitle and msgText through the system share chooser titled activityTitle. With no
	 * imgPath the type is text/plain. When the path names an existing regular file, the type is
	 * image/jpg and that file is attached as a stream. For any other path, neither a type nor a
	 * stream is set.
	 */
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/jpg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, activityTitle));
    }
	
	/**
	 * Shows the image through a circle displayer. An empty avatarUrl is replaced by the per-user
	 * URL from userAvatar, which is cached in memory only. A given URL is cached on disk as well.
	 */
	public static void roundPicture(ImageLoader imageLoader, ImageView pictureView, String avatarUrl, String uid) {
	    boolean empty = StringUtils.isEmpty(avatarUrl);
        // 没有头像地址时按用户id取头像
        imageLoader.displayImage(empty ? userAvatar(uid) : avatarUrl, 
                pictureView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(!empty).displayer(new CircleBitmapDisplayer()).build());
	}
	
	/**
	 * Opens DialogUtil's cancel/confirm dialog with the login prompt. Only confirm, which delivers
	 * true, starts Login; cancel delivers false and does nothing.
	 */
	public static void loginTips(final Activity activity) {
		DialogUtil.tipsDialog(activity, R.string.login_tips, R.string.cancel, R.string.sure, 
                new Callback<Boolean>() {
                    @Override
                    public void call(Boolean... value) {
                        if (value[0]) {
                        	activity.startActivity(new Intent(activity, Login.class));
                        }
                    }
                });
	}
	
	/**
	 * Colours characters from start (inclusive) to end (exclusive) blue. Indices outside tips make
	 * setSpan throw. With EXCLUSIVE_EXCLUSIVE, text inserted at either edge stays uncoloured.
	 */
	public static void initGoldTips(TextView text, String tips, int start, int end) {
		SpannableString floatTips = new SpannableString(tips);
		floatTips.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(floatTips);
	}
	
	/**
	 * Same as initGoldTips, but the span is red.
	 */
	public static void initRedTips(TextView text, String tips, int start, int end) {
		SpannableString floatTips = new SpannableString(tips);
		floatTips.setSpan(new ForegroundColorSpan(Color.RED), start, end, 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(floatTips);
	}
	
	/**
	 * Base URL of the server, ending in "/": the system property renrenxinli.server, else the
	 * fixed address.
	 */
	public static String server() {
		return System.getProperty("renrenxinli.server", "http://203.0.113.10/");
	}

	/**
	 * 获取用户头像地址
	 */
	public static String userAvatar(String uid) {
        // Builds server() + "avatar/show/uid/" + uid. It relies on server() ending in "/" so the
        // path joins cleanly.
        return String.format("%savatar/show/uid/%s", server(), uid);
    }
	
	/**
     * 获取群头像的地址
     */
    public static String groupAvatar(String groupId) {
        // Same pattern as userAvatar, with the groupid path segment.
        return String.format("%savatar/show/groupid/%s", server(), groupId);
    }
    
    /**
     * Opens a full-width reply dialog pinned to the bottom, with the keyboard raised and hint
     * shown. The send button reads send while there is text and cancel when empty. Tapping it
     * passes non-empty text to callback and closes the dialog; with empty text it only closes, and
     * the field is cleared either way. iconShow decides whether the button that toggles the
     * expression pager is visible.
     */
    public static void showReply(final Base activity, final View parent, 
    		final String hint, final boolean iconShow, final Callback<String> callback) {
    	final ReplyDialog dialog = new ReplyDialog(activity, R.style.replyDialog);
        DialogUtil.transparentDialog(dialog, 1, true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Widens the reply container to the display width, matching the window width that
        // transparentDialog set with scale 1.
        View container = dialog.findViewById(R.id.reply_container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        
        WindowManager w = dialog.getWindow().getWindowManager();
        Display d = w.getDefaultDisplay();
        layoutParams.width = d.getWidth();
        container.setLayoutParams(layoutParams);
        //自动弹出键盘
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText replyText = (EditText)dialog.findViewById(R.id.reply_edit_text);
        replyText.setHint(hint);
        final TextView replyButton = (TextView)dialog.findViewById(R.id.reply_button_send);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = replyText.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    dialog.dismiss();
                } else {
                    callback.call(content);
                    dialog.dismiss();
                }
                replyText.setText("");
            }
        });
        replyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                replyButton.setText(s.length() > 0 ? R.string.button_send
                        : R.string.cancel);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        // Expression 表情
        AdapterView.OnItemClickListener emotionItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid cell carries its expression name as its tag; the delete key uses
                // "delete_expression".
                String filename = (String) view.getTag();
                try {
                    if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class<?> clz = Class.forName("com.talnetra.renrenxinli.utils.SmileUtils");
                        // The tag must name a public static String field of SmileUtils. An unknown
                        // name throws NoSuchFieldException, which the catch below only prints, so
                        // nothing is inserted.
                        Field field = clz.getField(filename);
                        replyText.append(SmileUtils.getSmiledText(activity,  
                                (String) field.get(null)));
                    } else {    // 删除文字或者表情
                        if (!TextUtils.isEmpty(replyText.getText())) {

                            // Deletion works before the cursor. If the text from the last "[" up
                            // to the cursor is a key known to SmileUtils, that whole span goes at
                            // once. Otherwise only the single character before the cursor is
                            // removed.
                            int selectionStart = replyText.getSelectionStart();// 获取光标的位置
                            // At position 0 there is nothing before the cursor to delete.
                            if (selectionStart > 0) {
                                String body = replyText.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                    	replyText.getEditableText().delete(i,selectionStart);
                                    else
                                    	replyText.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                	replyText.getEditableText().delete(selectionStart - 1, selectionStart);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        
        // 表情
        List<String> reslist = SmileUtils.getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = SmileUtils.getGridChildView(activity, emotionItemClick, reslist, 1);
        views.add(gv1);
        View gv2 = SmileUtils.getGridChildView(activity, emotionItemClick, reslist, 2);
        views.add(gv2);
        ViewPager expressionViewpager = (ViewPager) dialog.findViewById(R.id.vPager);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        final View emotionContainer = dialog.findViewById(R.id.face_container);
        ImageView icon = (ImageView)dialog.findViewById(R.id.reply_button_emotion);
        icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShown is true only while the container and all its ancestors are visible, so
				// each tap flips between GONE and VISIBLE.
				emotionContainer.setVisibility(emotionContainer.isShown() ? View.GONE : View.VISIBLE);
			}
		});
        icon.setVisibility(iconShow ? View.VISIBLE : View.GONE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput takes the show flags (0) first and the hide flags (HIDE_NOT_ALWAYS)
        // second.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Starts PictureSlideActivity with the list under "photos" and the starting position under
     * "index". The list travels as a Serializable extra, so its Photo elements must serialize.
     */
    public static void toPictureSideActivity(Activity activity, ArrayList<Photo> photos, int index) {
        Intent intent = new Intent(activity, PictureSlideActivity.class);
        intent.putExtra("photos", photos);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }
    
    /**
     * 返回隐藏部分名称
     */
    public static String starString(String string) {
        // Null and empty input are returned as given, so a caller can still get null back.
        if(string == null || string.isEmpty()){
            return string;
        }
        // Writes one "*" for each character except the last, then the last character itself.
        // "abcd" gives "***d", and a one-character string comes back unchanged.
        StringBuilder stringBuilder = new StringBuilder();
        for(int i =0;i<string.length()-1;i++){
            stringBuilder.append("*");
        }
        stringBuilder.append(string.substring(string.length() - 1));
        return stringBuilder.toString();
    }
}
