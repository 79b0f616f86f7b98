/*
 * Shows a drawable fitted and centred in the view, with a zoom matrix on top that gestures change.
 * The scale detector and the gesture detector feed zoom and postTranslate on zoomMatrix.
 * updateMatrix combines the fit with that zoom whenever the drawable, the size or the zoom
 * changes. scale tracks the zoom factor and is kept within 1..MAX_SCALE.
 */
package com.evnotix.selene.widget.photozoo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that zooms with two fingers or a double tap, and moves while zoomed.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	/**
	 * Zoom and pan, in view coordinates, applied after the fit.
	 */
	private final Matrix zoomMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	/**
	 * Current zoom factor; 1 means the plain fit.
	 */
	private float scale = 1f;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap zooms back to 1 when zoomed; otherwise it doubles the scale about
				// the tapped point.
				zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At the plain fit there is nothing to pan, and returning false leaves the scroll
				// unconsumed.
				if (scale <= 1f) {
					return false;
				}
				zoomMatrix.postTranslate(-dx, -dy);
				updateMatrix();
				return true;
			}
		});
	}

	private void zoom(float factor, float focusX, float focusY) {
		// Clamped target: at scale 3 a factor of 2 gives 4, the cap, so the matrix is scaled by
		// 4/3 about the focus point.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
		scale = target;
		if (scale == 1f) {
			// Back at 1 the pan is dropped as well, so the image returns to its exact fit and
			// keeps no offset.
			zoomMatrix.reset();
		}
		updateMatrix();
	}

	/** Fits the image into the view, then applies the zoom. */
	private void updateMatrix() {
		Drawable drawable = getDrawable();
		// Without a drawable, or before layout, there is no fit to compute.
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// postConcat applies the zoom to the already fitted image, so focus points are view
		// coordinates.
		matrix.postConcat(zoomMatrix);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed the pager must not take the move as a page swipe.
		if (getParent() != null) {
			// A second finger also blocks the parent, so a pinch that starts at the plain fit
			// reaches the scale detector.
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		}
		return true;
	}
}
