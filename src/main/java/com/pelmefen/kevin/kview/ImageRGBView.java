/*
 * Shows a picture and reports the colour under the finger to a delegate on touch down, move and
 * up, but only while the touch stays inside the view. A fully transparent black pixel is reported
 * as white instead. The colour is read from the bitmap given to the constructor, or from the one
 * given later to setPicture.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageRGBView extends ImageView {
	private Bitmap bitmap;
	private int currentX, currentY;
	private int currentColor;
	private ImageRGBDelegate delegate;

	public ImageRGBView(Context context,int picture,ImageRGBDelegate delegate){
		super(context);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getResources()
                .getDrawable(picture);
        bitmap = bitmapDrawable.getBitmap();
		this.setImageBitmap(bitmap);
		this.setClickable(true);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.delegate = delegate;
	}
	
	public void setPicture(Bitmap bitmap){
		this.bitmap = bitmap;
		this.setImageBitmap(bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		currentX = (int) event.getX(); //触碰的X坐标
		currentY = (int) event.getY(); //触碰的Y坐标
		// 只处理控件范围内的触碰
		if (currentX < this.getWidth() && currentX > 0 && currentY > 0
				&& currentY < this.getHeight()) {
			// The bounds check above is strict, so a touch exactly on x = 0 or y = 0 is ignored.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				delegate.imageColor(getColor(currentX, currentY));
				break;

			case MotionEvent.ACTION_UP:
				delegate.imageColor(getColor(currentX, currentY));
				break;

			case MotionEvent.ACTION_MOVE:
				invalidate();
				// 拖动颜色取样点
				delegate.imageColor(getColor(currentX, currentY));
				break;

			default:
				break;
			}
		}
		// The view is set clickable, so the parent handler returns true for the gesture. That
		// keeps the move and up events arriving after a down.
		return super.onTouchEvent(event);
	}
	/**
	 * bitmap内的点获取颜色
	 * @param currentX
	 * @param currentY
	 * @return bitmap.getPixel(currentX, currentY)，完全透明的点返回白色
	 */
	private int getColor(int currentX, int currentY) {
		// The touch coordinates index the bitmap directly, so the pixel matches the touch point
		// only where the image is drawn unscaled from the view's top-left corner.
		int color = bitmap.getPixel(currentX, currentY);
		int alpha = Color.alpha(color);
		Log.d("pelmefen", "9999999 current alpha : "+alpha);
		// Color.TRANSPARENT is 0, so only a pixel whose four channels are all zero becomes white.
		// A pixel such as 0x00FF0000 has alpha 0 but is returned as it is.
		if(alpha == 0 && color == Color.TRANSPARENT){
			color = Color.WHITE;
		}else{
			Log.d("pelmefen", "9999999 current is tra : "+color);
			// Remembers the last colour that was returned unchanged.
			currentColor = color;
		}
		return color;
	}
	/**
	 * 销毁bitmap
	 */
	public void recycle(){
		// After this, touches must not reach getColor, because getPixel throws on a recycled
		// bitmap.
		this.bitmap.recycle();
	}
	public interface ImageRGBDelegate {
	    /**
	     * 取色值
	     * @param color
	     */
	    public void imageColor(int color);
	}

}
