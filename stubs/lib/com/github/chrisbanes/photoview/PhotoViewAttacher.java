// Stand-in for PhotoView's PhotoViewAttacher (com.github.chrisbanes.photoview, not served): shows
// the ImageView's drawable fitted into the view through the image matrix, pinch-zooms it about the
// fingers (ScaleGestureDetector, 1x to 3x) and calls the outside-tap listener for a tap beyond the
// drawable's shown bounds.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private boolean zoomable = true;
    private OnOutsidePhotoTapListener onOutsidePhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                zoom.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                if (target == 1f)
                    zoom.reset();
                else
                    zoom.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RectF shown = shownRect();
                if (onOutsidePhotoTapListener != null && (shown == null || !shown.contains(e.getX(), e.getY())))
                    onOutsidePhotoTapListener.onOutsidePhotoTap(PhotoViewAttacher.this.imageView);
                return true;
            }
        });
        update();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            zoom.reset();
            apply();
        }
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        onOutsidePhotoTapListener = listener;
    }

    /** Fits a new drawable, unzoomed; again once the caller has set it (as after a loader's callback). */
    public void update() {
        zoom.reset();
        apply();
        imageView.post(this::apply);
    }

    /**
     * Only pinch zoom and single taps are handled here. Unlike PhotoView, a double tap does not
     * zoom, and a drag does not pan the zoomed image.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        tapDetector.onTouchEvent(event);
        if (zoomable)
            scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        apply();
    }

    private void apply() {
        Matrix matrix = displayMatrix();
        if (matrix != null)
            imageView.setImageMatrix(matrix);
    }

    /** The drawable fitted (centred) into the view's content area, then zoomed; null when there is none to fit. */
    private Matrix displayMatrix() {
        Drawable drawable = imageView.getDrawable();
        float width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || width <= 0 || height <= 0)
            return null;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        return matrix;
    }

    private RectF shownRect() {
        Matrix matrix = displayMatrix();
        if (matrix == null)
            return null;
        Drawable drawable = imageView.getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect;
    }
}
