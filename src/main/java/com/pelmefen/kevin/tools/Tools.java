package com.pelmefen.kevin.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.pelmefen.kevin.ledcontrol.R;

public class Tools {

	/**
	 * Upper-case hex with a space after each byte, e.g. {0x01, (byte) 0xAB} gives "01 AB ".
	 */
	public static String byte2Hex(byte[] data) {
		StringBuilder builder = new StringBuilder();
		if (data != null) {
			for (byte b : data) {
				builder.append(String.format("%02X ", b));
			}
		}
		return builder.toString();
	}

	/**
	 * A new bitmap of the same size: the image drawn over a rounded rectangle of the colour.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int color) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4f;
		canvas.drawRoundRect(rect, radius, radius, paint);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return output;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * The manifest's versionName, or no_version_name when it can't be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return context.getString(R.string.no_version_name);
		}
	}
}
