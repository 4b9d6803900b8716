/*
 * Paints a bitmap through a BitmapShader on an anti-aliased paint. onBoundsChange maps the whole
 * bitmap onto the new bounds, and draw fills a rounded rectangle of those bounds with that paint,
 * so only the pixels inside the rounded corners show.
 */
package id.co.raltatec.android.sdk.ui.component;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched over its bounds with rounded corners of the given radius in pixels.
 */
public class MgRoundedDrawable extends Drawable {
	private final Bitmap mBitmap;
	private final float mCornerRadius;
	private final BitmapShader mShader;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public MgRoundedDrawable(Bitmap aBitmap, float aCornerRadius) {
		mBitmap = aBitmap;
		mCornerRadius = aCornerRadius;
		// CLAMP would repeat edge pixels beyond the bitmap, but the local matrix set in
		// onBoundsChange makes the shader cover the bounds exactly.
		mShader = new BitmapShader(aBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint.setShader(mShader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		mRect.set(bounds);
		Matrix matrix = new Matrix();
		// FILL scales each axis on its own, so a 100x50 bitmap in 200x200 bounds is stretched 2x
		// across and 4x down, and its aspect ratio is not kept.
		matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mRect, Matrix.ScaleToFit.FILL);
		mShader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
