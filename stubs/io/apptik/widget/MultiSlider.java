// Stand-in for io.apptik.widget:multislider (its AAR needs the old support library): a range slider with thumbs between android:min and android:max.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiSlider extends View {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;

        public int getValue() {
            return value;
        }

        public Thumb setValue(int value) {
            int clamped = Math.max(min, Math.min(max, value));
            if (clamped != this.value) {
                this.value = clamped;
                invalidate();
                if (listener != null) listener.onValueChanged(MultiSlider.this, this, thumbs.indexOf(this), clamped);
            }
            return this;
        }
    }

    private final List<Thumb> thumbs = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int min;
    private final int max;
    private OnThumbValueChangeListener listener;
    private Thumb dragged;

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID, "min", 0);
        max = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID, "max", 100);
        // There are always two thumbs, starting at min and max, whereas the library takes the
        // count from its thumbNumber attribute.
        for (int i = 0; i < 2; i++) {
            Thumb thumb = new Thumb();
            thumb.value = i == 0 ? min : max;
            thumbs.add(thumb);
        }
    }

    public Thumb getThumb(int pos) {
        return thumbs.get(pos);
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(int value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (max == min ? 0 : width * (value - min) / (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(0xFFBDBDBD);
        paint.setStrokeWidth(y / 4);
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawLine(xOf(thumbs.get(0).value), y, xOf(thumbs.get(1).value), y, paint);
        for (Thumb thumb : thumbs) canvas.drawCircle(xOf(thumb.value), y, y / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        int value = width <= 0 ? min : Math.round(min + (event.getX() - getPaddingLeft()) * (max - min) / width);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Thumb first = thumbs.get(0), second = thumbs.get(1);
            dragged = Math.abs(value - first.value) <= Math.abs(value - second.value) ? first : second;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragged != null) {
            int index = thumbs.indexOf(dragged);
            int low = index == 0 ? min : thumbs.get(0).value;
            int high = index == 0 ? thumbs.get(1).value : max;
            dragged.setValue(Math.max(low, Math.min(high, value)));
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) dragged = null;
        return true;
    }
}
