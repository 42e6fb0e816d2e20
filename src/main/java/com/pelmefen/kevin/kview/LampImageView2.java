/*
 * Draws the baiquan image centred in the view, first in its own colours. After setColor, it draws
 * the image's alpha mask filled with that colour. Unlike LampImageView, it does not keep the
 * colour for reading back.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelmefen.kevin.ledcontrol.R;

import java.io.IOException;
import java.io.InputStream;

public class LampImageView2 extends ImageView {
	private Context context;
	private Bitmap mBitmap;
	private Bitmap mShownBitmap;
	Paint colorPaint;

	public LampImageView2(Context context) {
		this(context, null);
	}

	public LampImageView2(Context context, AttributeSet atts) {
		super(context, atts);
		this.setFocusable(true);
		this.context = context;
		// The one-argument constructor comes here too, so every view decodes the image.
		try (InputStream stream = context.getResources().openRawResource(R.drawable.baiquan)) {
			mBitmap = BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			// only closing the stream can fail, after the image is decoded
		}
		// Shown unchanged until setColor replaces it with the alpha mask.
		mShownBitmap = mBitmap;
	}

	public void setColor(int color) {
		colorPaint = new Paint();
		colorPaint.setColor(color);
		// Each call builds a new alpha-only bitmap from the original image, so repeated calls
		// never mask a mask.
		mShownBitmap = mBitmap.extractAlpha();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);

		// Integer division rounds down. For example, a 101 px view with a 50 px image gives 51 / 2
		// = 25.
		int left = (getWidth() - mShownBitmap.getWidth()) / 2;
		int top = (getHeight() - mShownBitmap.getHeight()) / 2;

		// colorPaint is null until setColor runs, and drawBitmap then draws the image in its own
		// colours.
		canvas.drawBitmap(mShownBitmap, left, top, colorPaint);
	}
}
