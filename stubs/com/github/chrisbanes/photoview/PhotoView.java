// Stand-in for PhotoView (not on Maven Central): an ImageView fitted to its bounds that zooms by pinching and pans by dragging.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the drawable through one matrix: a fit that centres it in the view, followed by the user's
 * zoom. A pinch scales the zoom between 1x and 3x, and a drag moves it while zoomed in. A double
 * tap here only goes back to the fitted view, whereas PhotoView zooms in on a double tap.
 */
public class PhotoView extends ImageView {
    private static final float MAX_ZOOM = 3f;

    private final Matrix fit = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaler;
    private final GestureDetector mover;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = zoomScale();
                float wanted = Math.max(1f, Math.min(MAX_ZOOM, current * detector.getScaleFactor()));
                zoom.postScale(wanted / current, wanted / current, detector.getFocusX(), detector.getFocusY());
                if (wanted == 1f) {
                    zoom.reset();
                }
                show();
                return true;
            }
        });
        mover = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoomScale() <= 1f) {
                    return false;
                }
                zoom.postTranslate(-dx, -dy);
                show();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom.reset();
                show();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor can set a drawable before the fields exist.
        if (zoom != null) {
            zoom.reset();
            refit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaler.onTouchEvent(event);
        handled = mover.onTouchEvent(event) || handled;
        return handled || super.onTouchEvent(event);
    }

    /** While zoomed in, a horizontal drag pans the photo instead of turning a pager's page. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return zoomScale() > 1f;
    }

    private float zoomScale() {
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void refit() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fit.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        show();
    }

    private void show() {
        shown.set(fit);
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }
}
