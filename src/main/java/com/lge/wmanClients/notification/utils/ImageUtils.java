/*
 * Converts between resource images, Bitmaps and PNG byte arrays. A resource id becomes a Bitmap in
 * ResToBitmap, which BitmapToByteArray compresses to PNG bytes, while DrawBarcode turns encoded
 * bytes back into a Bitmap. Null inputs are logged and yield null rather than throwing.
 */
package com.lge.wmanClients.notification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
	static final String T = "ImageUtils: ";

	private static ImageUtils sImageUtils = new ImageUtils();
	
	public static ImageUtils getInstance() {
        return sImageUtils;
    }

	/**
	 * PNG is lossless, so the quality value 100 does not change the output bytes.
	 */
	public byte[] BitmapToByteArray(Bitmap bitmap) {
		byte[] temp = null;
		ByteArrayOutputStream stream = null;
		if(bitmap == null) {
			Log.e("notification", T+"bitmap is null!!!");
		}else {
			stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			temp = stream.toByteArray();
		}
		return temp;
	}
	

	public byte[] BitmapToByteArray(Context context, int arg) {
		Bitmap bitmap = ResToBitmap(context, arg);
		return BitmapToByteArray(bitmap);
	}

	public Bitmap ResToBitmap(Context context, int arg) {
		Bitmap bitmap = null;
		// From API 26 on, the drawable is rendered onto a canvas, which also covers drawables that
		// are not plain bitmap files; if that throws, the older decodeResource path is tried
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				Drawable drawable = context.getResources().getDrawable(arg);
				bitmap = getBitmapFromDrawable(drawable);
			}catch (Exception e){
				bitmap = BitmapFactory.decodeResource(context.getResources(), arg);
			}
		}else {
			bitmap = BitmapFactory.decodeResource(context.getResources(), arg);
		}
		
		return bitmap;
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable){
		// A drawable without intrinsic size reports -1, which createBitmap rejects with an
		// exception that ResToBitmap catches for its fallback.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public Bitmap DrawBarcode(byte[] barcode) {
		Bitmap temp;
		if(barcode == null) {
			temp = null;
			Log.e("notification", T+"byte[] is null!!!");
		}else {
			// Returns null when the bytes are not a decodable image.
			temp = BitmapFactory.decodeByteArray(barcode, 0, barcode.length);
		}
		return temp;
	}
}
