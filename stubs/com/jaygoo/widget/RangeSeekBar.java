// Working replacement for RangeSeekBar 3.x (com.jaygoo.widget, not served by the registry): a track
// over a range [min, max] with two thumbs, the left and right values, each labelled with its value
// (DecimalFormat pattern, then String.format pattern). The track between the thumbs has the
// progress colour, the rest the default colour. Dragging a thumb changes its value (the left one
// never passes the right one) and tells the OnRangeChangedListener.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Draws both value labels over the thumbs on every frame and clamps values into the range;
 * setRange here takes any pair, while the library's setRange throws IllegalArgumentException
 * unless max is greater than min, and with max equal to min xOf puts both thumbs at the track
 * start.
 */
public class RangeSeekBar extends View {
    private final float density = getResources().getDisplayMetrics().density;
    private final float thumbRadius = 10 * density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float minValue = 0f;
    private float maxValue = 100f;
    private float leftValue = 0f;
    private float rightValue = 100f;
    private int progressDefaultColor = 0xFFD7D7D7;
    private int progressColor = 0xFF4BD962;
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");
    private String stringFormat = "%s";
    private OnRangeChangedListener listener;
    private boolean draggingLeft;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
    }

    public void setIndicatorTextDecimalFormat(String formatPattern) {
        decimalFormat = new DecimalFormat(formatPattern);
        invalidate();
    }

    public void setIndicatorTextStringFormat(String formatPattern) {
        stringFormat = formatPattern;
        invalidate();
    }

    public void setRange(float min, float max) {
        minValue = min;
        maxValue = max;
        setProgress(leftValue, rightValue);
    }

    public void setProgress(float leftValue, float rightValue) {
        this.leftValue = Math.max(minValue, Math.min(leftValue, maxValue));
        this.rightValue = Math.max(this.leftValue, Math.min(rightValue, maxValue));
        if (listener != null) {
            listener.onRangeChanged(this, this.leftValue, this.rightValue, false);
        }
        invalidate();
    }

    public void setProgressColor(int progressDefaultColor, int progressColor) {
        this.progressDefaultColor = progressDefaultColor;
        this.progressColor = progressColor;
        invalidate();
    }

    public int getProgressDefaultColor() {
        return progressDefaultColor;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private String label(float value) {
        return String.format(stringFormat, decimalFormat.format(value));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        float span = maxValue - minValue;
        float fraction = span == 0 ? 0 : (value - minValue) / span;
        return trackStart() + fraction * (trackEnd() - trackStart());
    }

    private float valueAt(float x) {
        float width = trackEnd() - trackStart();
        float fraction = width <= 0 ? 0 : (x - trackStart()) / width;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return minValue + fraction * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + getPaddingBottom() + textPaint.getTextSize() + 4 * density
                + 2 * thumbRadius + 2 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - thumbRadius - density;
        float left = xOf(leftValue);
        float right = xOf(rightValue);
        trackPaint.setColor(progressDefaultColor);
        canvas.drawLine(trackStart(), cy, trackEnd(), cy, trackPaint);
        trackPaint.setColor(progressColor);
        canvas.drawLine(left, cy, right, cy, trackPaint);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(left, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(right, cy, thumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(progressDefaultColor);
        canvas.drawCircle(left, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(right, cy, thumbRadius, thumbPaint);
        float textY = cy - thumbRadius - 4 * density;
        canvas.drawText(label(leftValue), left, textY, textPaint);
        canvas.drawText(label(rightValue), right, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(x - xOf(leftValue)) < Math.abs(x - xOf(rightValue))
                        || (leftValue == rightValue && x < xOf(leftValue));
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, draggingLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = valueAt(x);
        if (draggingLeft) {
            leftValue = Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, true);
        }
        invalidate();
    }
}
