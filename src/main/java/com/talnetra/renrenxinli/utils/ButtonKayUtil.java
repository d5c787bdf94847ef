/*
 * Looks up the system vibration service through the given Base activity and returns it cast to
 * Vibrator.
 */
package com.talnetra.renrenxinli.utils;

import android.content.Context;
import android.os.Vibrator;

import com.talnetra.renrenxinli.activity.Base;

public class ButtonKayUtil {
	private static final int vibrationTime=200;//震动的时间
	public static  Vibrator getVibrator(Base activity){
		return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
}
