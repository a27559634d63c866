/*
 * Draws a grey tick for every value from 0 to getMax() across the padded track, then the normal
 * seek bar over the ticks.
 */
package com.belleria.alrmchck.Utilsx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

// A SeekBar with a ruler tick under each step
public class RulerSeekBar extends SeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RulerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // With max 0 there are no steps to mark, so only the seek bar is drawn.
        if (getMax() > 0) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            for (int i = 0; i <= getMax(); i++) {
                // Both ends get a tick. With max 4 and a 400 px track, ticks sit 0, 100, 200, 300
                // and 400 px past the left padding.
                float x = getPaddingLeft() + width * i / getMax();
                canvas.drawLine(x, getHeight() / 4f, x, getHeight() * 3 / 4f, paint);
            }
        }
        super.onDraw(canvas);
    }
}
