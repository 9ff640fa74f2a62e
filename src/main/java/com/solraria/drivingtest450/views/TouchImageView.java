/*
 * Keeps one Matrix that maps the drawable into the view's content area, and that matrix is the
 * only state the gestures change. fitImage resets the matrix whenever the drawable or the view
 * size changes. Pinches seen by the ScaleGestureDetector scale it around the fingers' focus, and
 * one-finger moves translate it. After every change, keepInView measures where the image now lies
 * and shifts it back by correction before the matrix is shown.
 */
package com.solraria.drivingtest450.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image, then zooms with a pinch between 1x (fitted) and the max zoom,
 * and drags the zoomed image with one finger. The image never leaves a gap at an edge it
 * overflows, and stays centred along a side it does not fill.
 */
public final class TouchImageView extends AppCompatImageView {
	private final Matrix matrix = new Matrix();
	private final RectF bounds = new RectF();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Read on every scale step. Lowering it while zoomed in does not shrink the image at once, but
	 * any later scale step clamps to the new limit: at zoom 3 with maxZoom set to 2, the next step
	 * goes to 2.
	 */
	private float maxZoom = 3f;
	/**
	 * The zoom over the fitted size, kept within 1 and maxZoom.
	 */
	private float zoom = 1f;
	/**
	 * The last finger position seen, so each ACTION_MOVE translates by the distance since the
	 * previous event.
	 */
	private float lastX;
	private float lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ImageView uses the matrix given to setImageMatrix only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the total zoom, not the step: at zoom 2.5 a scale factor of 1.5 gives
				// 3.75, which is cut to 3, so the matrix is scaled by 3 / 2.5 = 1.2.
				float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				float factor = newZoom / zoom;
				zoom = newZoom;
				// Scaling about the focus point keeps the spot between the fingers where it is on
				// screen.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	public final void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// One finger drags; two fingers are the scale detector's.
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					keepInView();
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Carry on from the finger that stays down, so the image does not jump.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
		}
		return true;
	}

	private int contentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int contentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Scales the image to fit the view, centred, and resets the zoom to 1.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// The super constructor may set an image before this class's fields exist.
		if (matrix == null || drawable == null || contentWidth() <= 0 || contentHeight() <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float imageWidth = drawable.getIntrinsicWidth();
		float imageHeight = drawable.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit: a 400 by 200 image in a 300 by 300 area
		// gets min(0.75, 1.5) = 0.75, is drawn 300 by 150, and is moved down by (300 - 150) / 2 =
		// 75.
		float fit = Math.min(contentWidth() / imageWidth, contentHeight() / imageHeight);
		matrix.setScale(fit, fit);
		matrix.postTranslate((contentWidth() - imageWidth * fit) / 2f, (contentHeight() - imageHeight * fit) / 2f);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Moves the image back so that it covers every edge it overflows and is centred along a side
	 * it does not fill, then shows the matrix.
	 */
	private void keepInView() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// mapRect turns the image's own rectangle into the place where the current matrix draws
		// it, in content coordinates.
		matrix.mapRect(bounds);
		matrix.postTranslate(correction(bounds.left, bounds.right, contentWidth()),
				correction(bounds.top, bounds.bottom, contentHeight()));
		setImageMatrix(matrix);
	}

	private static float correction(float start, float end, int size) {
		// The image fits along this side, so it is moved to start at half the free space: start
		// 10, end 110 and size 300 give a move of 90, and the image then spans 100 to 200.
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		// Overflowing with a gap at the start: start 20, end 620 and size 300 give a move of -20.
		// With a gap at the end, start -400, end 200 and size 300 give a move of 100.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0f;
	}
}
