/*
 * Static helpers with no shared state: a request to the system crop screen for a 200x200 square
 * returned through onActivityResult, a JPEG writer to external storage, and a one-line preview
 * text for a chat message.
 */
package com.talnetra.renrenxinli.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnetra.renrenxinli.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪、保存和消息摘要
 */
public class CommonUtil {

	/** 裁剪结果回到 onActivityResult 的请求码，图片在 extras 的 "data" 中 */
	private static final int PHOTO_ZOOM = 3;

	/**
	 * 调用系统裁剪，裁成 1:1 的小图并直接返回 Bitmap
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data the cropped bitmap itself comes back in the result Intent rather than
		// as a file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, PHOTO_ZOOM);
	}

	/**
	 * 把图片存成 JPEG，放在应用的图片目录（Start 创建的 renrenxinli 目录）下，返回文件路径
	 */
	public static String saveBitmapToFile(Bitmap bitmap, int quality) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory() + "/renrenxinli/");
		if (!dir.isDirectory()) {
			// The result of mkdirs is not checked; if the folder is still missing, the
			// FileOutputStream below throws an IOException.
			dir.mkdirs();
		}
		// Each save gets a new name from the current time in ms; nothing here removes older files.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 消息的一行摘要：文字消息为其内容，其他类型为图片、语音等字样
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return context.getString(R.string.photo);
		case VOICE:
			return context.getString(R.string.voice);
		case VIDEO:
			return context.getString(R.string.video);
		case LOCATION:
			return context.getString(R.string.location);
		case FILE:
			return context.getString(R.string.file);
		default:
			// Types not listed give an empty string, never null.
			return "";
		}
	}
}
