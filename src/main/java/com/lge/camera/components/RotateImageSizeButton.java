/*
 * An image button that paints a filled, outlined rounded box behind its text. The constructor
 * converts the corner radius, stroke width and text-area width to pixels once. setSelected picks
 * the fill color, and drawTextBackground uses the stored values to paint the box.
 */
package com.lge.camera.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.ColorUtil;
import com.lge.camera.util.Utils;

public class RotateImageSizeButton extends RotateImageButton {
	
	private float mCorner = 0, mStroke = 0;
	private float mTextAreaWidth = 0;
	private Paint mPaint = new Paint();
	private int mTextBoundColor = Color.WHITE;

	public RotateImageSizeButton(Context context) {
		this(context, null);
	}

	public RotateImageSizeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotateImageSizeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCorner = Utils.dpToPx(getContext(), 1.0f);
		// The stroke is never thinner than one pixel; for example, a 0.75 px result on a
		// low-density screen is raised to 1.
		mStroke = Math.max(Utils.dpToPx(getContext(), 0.75f), 1.0f);
		mTextAreaWidth = Utils.getPx(getContext(), R.dimen.setting_integrate_child_item_size_text_bound);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Recomputes the fill color from the new selection state: item color 6 when selected, item
		// color 2 otherwise.
		setTextBoundColor(getTextBoundColor());
	}

	/**
	 * A color set here stays until the next setSelected call replaces it; invalidate makes the new
	 * color show on the next draw.
	 */
	public void setTextBoundColor(int color) {
		mTextBoundColor = color;
		invalidate();
	}

	private int getTextBoundColor() {
		int color;
		boolean selected = isSelected();
		color = selected ? ColorUtil.getItemColor(6) : ColorUtil.getItemColor(2);
		return color;
	}

	@Override
	protected void drawTextBackground(Canvas canvas, float textWidth,
										float textHeight, float paddingMax,
										float xIndex, float yIndex, float moveIndex,
										float antiClipMoveOffset) {
		if (canvas == null) return;

		RectF targetBound = new RectF();
		// The box is centered horizontally within paddingMax and clamped at 0; for example,
		// paddingMax 100 and width 60 give left 20 and right 80 plus antiClipMoveOffset.
		targetBound.left = Math.max((paddingMax - mTextAreaWidth) / 2, 0);
		targetBound.top = Math.max(moveIndex - textHeight + antiClipMoveOffset / 2, 0);
		targetBound.right = targetBound.left + mTextAreaWidth + antiClipMoveOffset;
		targetBound.bottom = targetBound.top + textHeight + antiClipMoveOffset;

		mPaint.setColor(mTextBoundColor);
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(255);
		mPaint.setStyle(Style.FILL);
		canvas.drawRoundRect(targetBound, mCorner, mCorner, mPaint);

		// Draws the same rect again as a light-gray outline at half alpha; the color is set before
		// the alpha because setColor also resets the alpha.
		mPaint.setColor(Color.LTGRAY);
		mPaint.setStrokeWidth(mStroke);
		mPaint.setAlpha(128);
		mPaint.setStyle(Style.STROKE);
		canvas.drawRoundRect(targetBound, mCorner, mCorner, mPaint);
	}
}
