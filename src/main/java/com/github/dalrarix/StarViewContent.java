/*
 * Draws a fading, widening ring behind one rating star. animateStar first cancels any running glow
 * and sets the star to its filled image. It then drives progress from 0 to 1 over DURATION ms,
 * redrawing on each update. At the end it sets progress back to 0, redraws and runs the given
 * Runnable. stopAnimation removes the listeners before it cancels, because cancelling a
 * ValueAnimator still calls onAnimationEnd, which would otherwise run the Runnable of an
 * interrupted glow.
 */
package com.github.dalrarix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.rating.res.DrawableIds;

/**
 * The glow behind one rating star: animateStar fills the star, rings it with a widening glow and
 * runs the given Runnable when done.
 */
public class StarViewContent extends View {
    public static final long DURATION = 300;

    /**
     * Null when no glow is running.
     */
    public ValueAnimator animator;
    public float progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StarViewContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        paint.setStyle(Paint.Style.STROKE);
    }

    public void animateStar(final ImageView star, final Runnable onEnd) {
        // A second tap during a glow drops the first glow's Runnable and starts over.
        stopAnimation();
        star.setImageResource(DrawableIds.ic_rating_star);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = 0;
                invalidate();
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Ends the glow without running its Runnable.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        progress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Between animations progress is 0, so nothing is drawn.
        if (progress <= 0) {
            return;
        }
        // The radius grows with progress while the alpha falls. For example, a 100×60 view gives a
        // base radius of 30 and a stroke of 5; at progress 0.5 the circle has radius 15 and alpha
        // (int) 127.5 = 127.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStrokeWidth(radius / 6f);
        paint.setAlpha((int) ((1 - progress) * 255));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * progress, paint);
    }
}
