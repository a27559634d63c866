/*
 * Draws three expanding, fading rings behind the layout's children while an endless two-second
 * animation runs. startRippleAnimation replaces any running animator, and each frame stores the
 * animated fraction and redraws. dispatchDraw draws rings only while an animator exists, then
 * draws the children. stopRippleAnimation cancels the animator and redraws once, so the rings
 * disappear.
 */
package com.belleria.alrmchck.Utilsx;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Draws rings that grow out of the centre of its content and fade
public class RipplePulseLayout extends FrameLayout {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 3 dp, converted to pixels with the display density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x26, 0xA6, 0x9A));
    }

    public void startRippleAnimation() {
        stopRippleAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null) {
            // Rings grow to half the larger side, so on a wide layout they pass the shorter edges
            // before fading out.
            float max_radius = Math.max(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < RINGS; i++) {
                // Rings are a third of a cycle apart and wrap with % 1. At fraction 0.5 they sit
                // at 0.5, 0.83 and 0.17 of the radius, with alpha 127, 42 and 212.
                float ring = (fraction + (float) i / RINGS) % 1f;
                paint.setAlpha((int) (255 * (1 - ring)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max_radius * ring, paint);
            }
        }
        // Children are drawn after the rings, so they stay on top.
        super.dispatchDraw(canvas);
    }
}
