package com.pelmefen.kevin.kview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelmefen.kevin.ledcontrol.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the decoded image centred in the view; after setColor the image is drawn as one solid
 * colour, following its alpha shape.
 */
public class BGImageView extends ImageView
{
    private Bitmap mBitmap;
    private Context context;
    private Bitmap mShownBitmap;
    Paint colorPaint;

    public BGImageView(Context context)
    {
        this(context, null);
    }

    public BGImageView(Context context, AttributeSet atts)
    {
        super(context, atts);
        this.setFocusable(true);
        this.context = context;

        // The one-argument constructor comes here too, so every view decodes the image.
        try (InputStream stream = context.getResources().openRawResource(R.drawable.deng_d2)) {
            mBitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            // only closing the stream can fail, after the image is decoded
        }
        // Until setColor runs, the original image is drawn, so its own colours show.
        mShownBitmap = mBitmap;
    }

    public void setColor(int color)
    {
        colorPaint = new Paint();
        colorPaint.setColor(color);
        // extractAlpha keeps only the alpha channel. An alpha-only bitmap is drawn in the paint's
        // colour, which tints the whole shape.
        mShownBitmap = mBitmap.extractAlpha();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
    	canvas.drawColor(Color.TRANSPARENT);

        
        // Centring example: a 100 px wide view with a 60 px image gives left 20. The value goes
        // negative when the image is wider than the view.
        int left = (getWidth()- mShownBitmap.getWidth())/2;
        int top = (getHeight()-mShownBitmap.getHeight())/2;
        
        Paint paint = new Paint();
        // An 80x80 rectangle with 40 px corner radius draws a full circle at the top-left.
        Rect rect = new Rect(0, 0, 80, 80);
        RectF rectF = new RectF(rect);
    
    //去除画笔锯齿
    paint.setAntiAlias(true);

    // The circle and the image meet in a layer the size of the image, which the image covers, so
    // only the image shows, clipped to the circle.
    int layer = canvas.saveLayer(left, top, left + mShownBitmap.getWidth(), top + mShownBitmap.getHeight(),
            null, Canvas.ALL_SAVE_FLAG);
    canvas.drawARGB(0, 0, 0, 0);  //背景颜色，透明

    paint.setColor(0xFF424242); //深灰色
    //绘制圆角矩形
    canvas.drawRoundRect(rectF, 40, 40, paint);
    
    //设置交集模式，只在下层和上层图像相交的地方绘制上层图像
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    if (colorPaint != null) {
        paint.setColor(colorPaint.getColor());
    }
    //绘制图像
    canvas.drawBitmap(mShownBitmap, left, top, paint);
    canvas.restoreToCount(layer);
    }
}
