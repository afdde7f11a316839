/*
 * Draws a horizontal track with one draggable thumb over the integer values 1 to 100 and reports
 * changes to a listener. onMeasure sizes the view from the thumb radius and the optional label.
 * onDraw turns the selected value into an x position with valueToX. onTouchEvent starts a drag
 * only near the thumb and passes each move to trackTouch, which converts x back with xToValue,
 * stores the value and notifies. The listener always receives 1 as the minimum, cast to T from an
 * Integer.
 */
package com.ixrabex.dday.util.ui.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar over the whole values 1..100 with one thumb, the selected max value;
 * the min value is the bar's lowest value. Dragging the thumb changes the value and calls the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 100;
    private static final int COLOR_LINE = Color.LTGRAY;
    private static final int COLOR_ACTIVE = Color.parseColor("#FF3F51B5");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mLineHeight;
    private final float mTextSize;

    /**
     * Kept within 1..100 by clamp in both setSelectedMaxValue and xToValue; starts at the top of
     * the range.
     */
    private int mSelectedMaxValue = MAX_VALUE;
    private boolean mShowOverLabel = false;
    /**
     * Set from an ACTION_DOWN near the thumb until the next UP or CANCEL; onDraw enlarges the
     * thumb while it is set.
     */
    private boolean mDragging = false;
    private OnRangeSeekBarChangeListener<T> mListener = null;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled to pixels, so density 2 gives a 24 px thumb radius.
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mLineHeight = 4 * density;
        mTextSize = 14 * density;
    }

    /** draw the selected value as text over the thumb. */
    public void setSelectedValueShowOverLabel(boolean show) {
        mShowOverLabel = show;
        // requestLayout is needed because the label changes the measured height.
        requestLayout();
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    /** move the thumb to the given value. */
    public void setSelectedMaxValue(T value) {
        // Fractional input is rounded, so 42.6 becomes 43, and 250 clamps to 100; the listener is
        // not called here.
        mSelectedMaxValue = clamp(Math.round(value.floatValue()));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 200 dp default width is used only when the parent sets no width limit.
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Height is the thumb diameter plus 1.5 text sizes for the label; at density 2 with the
        // label shown that is 48 + 42 = 90 px before padding.
        int height = (int) (2 * mThumbRadius + (mShowOverLabel ? 1.5f * mTextSize : 0))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = centerY();
        float thumbX = valueToX(mSelectedMaxValue);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLOR_LINE);
        // The grey full track is painted first, then the active part from the left end to the
        // thumb is painted over it.
        canvas.drawRect(left(), cy - mLineHeight / 2, right(), cy + mLineHeight / 2, mPaint);
        mPaint.setColor(COLOR_ACTIVE);
        canvas.drawRect(left(), cy - mLineHeight / 2, thumbX, cy + mLineHeight / 2, mPaint);
        canvas.drawCircle(thumbX, cy, mDragging ? mThumbRadius : mThumbRadius * 0.8f, mPaint);

        if (mShowOverLabel) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(mTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(mSelectedMaxValue), thumbX, cy - mThumbRadius - mTextSize * 0.3f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch more than two radii from the thumb is declined, so no drag starts and
                // the parent can handle the gesture.
                if (Math.abs(event.getX() - valueToX(mSelectedMaxValue)) > 2 * mThumbRadius) {
                    return false;
                }
                mDragging = true;
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture during a drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    trackTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    trackTouch(event);
                    mDragging = false;
                    setPressed(false);
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of an accepted gesture coming to this view.
        return true;
    }

    @SuppressWarnings("unchecked")
    private void trackTouch(MotionEvent event) {
        int value = xToValue(event.getX());
        // Moves that stay on the same integer value neither redraw nor call the listener.
        if (value == mSelectedMaxValue) {
            return;
        }
        mSelectedMaxValue = value;
        invalidate();
        if (mListener != null) {
            // The cast is unchecked, so the listener receives Integer objects whatever T is.
            mListener.onRangeSeekBarValuesChanged(this, (T) Integer.valueOf(MIN_VALUE), (T) Integer.valueOf(value));
        }
    }

    private float left() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float centerY() {
        // The track centre sits one thumb radius above the bottom padding, which leaves the label
        // room above the thumb.
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    private float valueToX(int value) {
        // Linear map: with a track from 24 to 424 px, value 1 gives 24, value 100 gives 424, and
        // value 50 gives 24 + 400·49/99 ≈ 222 px.
        return left() + (right() - left()) * (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
    }

    private int xToValue(float x) {
        float width = right() - left();
        // Before layout the width can be zero or negative, and keeping the current value avoids
        // dividing by it.
        if (width <= 0) {
            return mSelectedMaxValue;
        }
        // A touch left of the track start or past its end clamps to 1 or 100.
        return clamp(Math.round(MIN_VALUE + (x - left()) / width * (MAX_VALUE - MIN_VALUE)));
    }

    private static int clamp(int value) {
        return Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
