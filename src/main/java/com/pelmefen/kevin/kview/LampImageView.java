/*
 * Draws the deng_d2 image centred in the view. Until setColor is called, the image keeps its own
 * colours. After setColor, the image's alpha mask is drawn filled with the given colour, and
 * getColor returns that colour.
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

public class LampImageView extends ImageView
{
    private Context context;
    private Bitmap mBitmap;
    private Bitmap mShownBitmap;
    Paint colorPaint;
    /**
     * Stays 0 until setColor is called.
     */
    private int color;

    public LampImageView(Context context)
    {
        this(context, null);
    }

    public LampImageView(Context context, AttributeSet atts)
    {
        super(context, atts);
        this.setFocusable(true);
        this.context = context;

        try (InputStream stream = context.getResources().openRawResource(R.drawable.deng_d2)) {
            mBitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            // only closing the stream can fail, after the image is decoded
        }
        mShownBitmap = mBitmap;
    }

    public void setColor(int color)
    {
        colorPaint = new Paint();
        colorPaint.setColor(color);
        this.color = color;
        // extractAlpha returns a new alpha-only bitmap on each call. Drawing it with colorPaint
        // paints that colour wherever the image is not transparent.
        mShownBitmap = mBitmap.extractAlpha();
        invalidate();
    }
    /**
     * 获取ImageView的颜色
     * @return
     */
    public int getColor() {
		return color;
	}
    @Override
	protected void onDraw(Canvas canvas)
    {
    	canvas.drawColor(Color.TRANSPARENT);


        // Centres the image. For example, a view 200 px wide with a 120 px image gives left = 40.
        // The value turns negative when the image is larger than the view, so the overflow is cut
        // evenly on both sides.
        int left = (getWidth()- mShownBitmap.getWidth())/2;
        int top = (getHeight()-mShownBitmap.getHeight())/2;


   

    // colorPaint is null before setColor. drawBitmap accepts a null paint and draws the image
    // unchanged.
    canvas.drawBitmap(mShownBitmap, left, top, colorPaint);
    }
}
