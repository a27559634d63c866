/*
 * Holds an angle in degrees, clamped to 0..360, that horizontal drags or setDegreesAngle change.
 * Each change is reported in radians to an optional Listener. Every move event adds the finger's x
 * change, scaled so that one full view width equals 360 degrees. onDraw draws ticks that slide
 * with the angle, plus a fixed centre line.
 */
package com.belleria.alrmchck.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// A horizontal wheel turned by dragging; its angle stays within one turn, 0..360 degrees
public class HorizontalWheelView extends View {
    private static final double MAX_DEGREES = 360;
    /**
     * The tick pattern shifts by one spacing every 7.2 degrees, so it repeats 50 times per turn.
     */
    private static final double TICK_DEGREES = 7.2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Listener listener;
    private double degrees_angle;
    private boolean scroll_active = true;
    private float last_x;

    /**
     * The empty default method lets callers subclass and override only onRotationChanged.
     */
    public static class Listener {
        public void onRotationChanged(double radians) {
        }
    }

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setHorizontalScrollActive(boolean active) {
        scroll_active = active;
    }

    public double getDegreesAngle() {
        return degrees_angle;
    }

    public void setDegreesAngle(double degrees) {
        // 400 becomes 360 and -10 becomes 0. The listener hears the clamped value on every call,
        // even when the angle did not change.
        degrees_angle = Math.max(0, Math.min(MAX_DEGREES, degrees));
        invalidate();
        if (listener != null) {
            listener.onRotationChanged(Math.toRadians(degrees_angle));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width would divide by zero in the scaling below. Returning false declines the
        // touch.
        if (!scroll_active || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // one drag across the whole width turns the wheel once
            setDegreesAngle(degrees_angle + (event.getX() - last_x) * MAX_DEGREES / getWidth());
        }
        // last_x updates on every event, DOWN included, so each move is measured from the previous
        // event. For example, on a 500 px view a 50 px move right adds 36 degrees.
        last_x = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = getWidth() / 20f;
        // Angle 10.8 leaves 3.6 after % 7.2, which shifts the ticks by half a spacing.
        float offset = (float) (degrees_angle % TICK_DEGREES / TICK_DEGREES) * spacing;
        for (float x = offset; x < getWidth(); x += spacing) {
            canvas.drawLine(x, getHeight() / 4f, x, getHeight() * 3 / 4f, paint);
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
    }
}
