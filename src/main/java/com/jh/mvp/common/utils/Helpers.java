/*
 * Two display helpers: showing a count in units of 万, and clipping a bitmap to a rounded
 * rectangle.
 */
package com.jh.mvp.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Helpers {

	/** 一万起显示为 "1.2万" */
	public static String getFormatedNumber(int number) {
		if (number < 10000) {
			return String.valueOf(number);
		}
		// "0.#" with RoundingMode.DOWN keeps at most one decimal and truncates it. 12345 gives
		// "1.2万", 19999 gives "1.9万", 10000 gives "1万".
		DecimalFormat format = new DecimalFormat("0.#");
		format.setRoundingMode(RoundingMode.DOWN);
		return format.format(number / 10000.0) + "万";
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The corner radius is a tenth of the shorter side; a 200×100 bitmap gets a 10 px radius.
		float radius = Math.min(width, height) / 10f;
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners of
		// the ARGB_8888 output stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
