/*
 * Draws rotating star bitmaps that fall down the view and wrap back to the top. addStars fills the
 * stars list, taking drawable ids from a cycle. An infinitely repeating ValueAnimator serves as
 * the frame clock: its update listener moves each star by the wall time elapsed since the previous
 * frame, then calls invalidate. onDraw then paints each star through one shared rotation matrix.
 * start or onSizeChanged must reset lastFrameTime before frames run, and release detaches the
 * listener and nulls the animator.
 */
package com.facebook.common.activity.view;

import app.recommend.ResourceIds;
import app.recommend.effects.stars.particle.StarParticle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class StarView extends View {
    public ValueAnimator animator;
    public Context context;
    /**
     * Bound for the frame loop and onDraw. It is set from stars.size() after each addStars call
     * and zeroed in onSizeChanged before rebuilding.
     */
    public int starCount = 0;
    public ArrayList<StarParticle> stars = new ArrayList();
    public Matrix matrix = new Matrix();
    public long lastFrameTime;
    public long startTime;
    /**
     * Drawables handed to new stars in turn; with these 22 entries, star 22 reuses entry 0, star
     * 23 reuses entry 1, and so on.
     */
    public int[] starResIds;

    public StarView(Context context) {
        super(context);
        starResIds = new int[]{ResourceIds.extraDrawable4, ResourceIds.extraDrawable5, ResourceIds.extraDrawable6, ResourceIds.extraDrawable7, ResourceIds.extraDrawable8, ResourceIds.extraDrawable9, ResourceIds.extraDrawable10, ResourceIds.extraDrawable11, ResourceIds.extraDrawable12, ResourceIds.extraDrawable13, ResourceIds.extraDrawable14, ResourceIds.extraDrawable15, ResourceIds.extraDrawable16, ResourceIds.extraDrawable17, ResourceIds.extraDrawable18, ResourceIds.extraDrawable19, ResourceIds.extraDrawable20, ResourceIds.extraDrawable21, ResourceIds.extraDrawable22, ResourceIds.extraDrawable23, ResourceIds.extraDrawable24, ResourceIds.extraDrawable25};
        this.initAnimator(context);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        starResIds = new int[]{ResourceIds.extraDrawable4, ResourceIds.extraDrawable5, ResourceIds.extraDrawable6, ResourceIds.extraDrawable7, ResourceIds.extraDrawable8, ResourceIds.extraDrawable9, ResourceIds.extraDrawable10, ResourceIds.extraDrawable11, ResourceIds.extraDrawable12, ResourceIds.extraDrawable13, ResourceIds.extraDrawable14, ResourceIds.extraDrawable15, ResourceIds.extraDrawable16, ResourceIds.extraDrawable17, ResourceIds.extraDrawable18, ResourceIds.extraDrawable19, ResourceIds.extraDrawable20, ResourceIds.extraDrawable21, ResourceIds.extraDrawable22, ResourceIds.extraDrawable23, ResourceIds.extraDrawable24, ResourceIds.extraDrawable25};
        this.initAnimator(context);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.starResIds = new int[]{ResourceIds.extraDrawable4, ResourceIds.extraDrawable5, ResourceIds.extraDrawable6, ResourceIds.extraDrawable7, ResourceIds.extraDrawable8, ResourceIds.extraDrawable9, ResourceIds.extraDrawable10, ResourceIds.extraDrawable11, ResourceIds.extraDrawable12, ResourceIds.extraDrawable13, ResourceIds.extraDrawable14, ResourceIds.extraDrawable15, ResourceIds.extraDrawable16, ResourceIds.extraDrawable17, ResourceIds.extraDrawable18, ResourceIds.extraDrawable19, ResourceIds.extraDrawable20, ResourceIds.extraDrawable21, ResourceIds.extraDrawable22, ResourceIds.extraDrawable23, ResourceIds.extraDrawable24, ResourceIds.extraDrawable25};
        this.initAnimator(context);
    }

    public void addStars(int count) {
        // The cap is checked against the count before this call, so a call made at 100 stars still
        // adds all count stars, while any call above 100 adds none.
        if(this.starCount <= 100) {
            for (int index = 0; index < count; ++index) {

                // A star whose creation throws is skipped, so stars.size() can end up below the
                // requested count.
                try {
                    this.stars.add(StarParticle.create(this.getWidth(), this.starResIds[index % this.starResIds.length], this.context));
                } catch (Throwable e) {
                    e.getMessage();
                }
            }

            // starCount, the number of stars created, bounds the loops in the update listener and
            // onDraw.
            this.starCount = this.stars.size();
        }

    }

    public final void initAnimator(Context context) {
        this.context = context;
        this.animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        // Repeats forever; the 0..1 value is never read, the animator only serves as a frame tick.
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.setDuration(500L);
        // Advances every star by the time elapsed since the previous frame.
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Example: frames 16 ms apart give 0.016 s, so a speedY of 200 per second moves
                // the star 3.2 pixels.
                float elapsedSeconds = (float)(now - StarView.this.lastFrameTime) / 1000.0F;
                StarView.this.lastFrameTime = now;

                for(int index = 0; index < StarView.this.starCount; ++index) {
                    StarParticle star = StarView.this.stars.get(index);
                    // Stationary stars keep their position but still rotate below.
                    if(!star.stationary) {
                        star.y += star.speedY * elapsedSeconds;
                        // A star past the bottom edge restarts at minus its height, fully above
                        // the top, so it slides back into view.
                        if(star.y > (float)StarView.this.getHeight()) {
                            star.y = (float)(0 - star.height);
                        }
                    }

                    star.rotation += star.rotationSpeed * elapsedSeconds;
                }

                StarView.this.invalidate();
            }
        });
    }

    public boolean isAnimating() {
        // After release sets animator to null, this reports false instead of throwing.
        return this.animator == null?false:this.animator.isRunning();
    }

    public void stop() {
        if(this.animator.isRunning()) {
            this.animator.cancel();
        }

    }

    public void start() {
        this.startTime = System.currentTimeMillis();
        // lastFrameTime starts at 0, so without this reset the first frame would compute an
        // elapsed time of decades and throw every star far off course.
        this.lastFrameTime = this.startTime;
        if(!this.animator.isRunning()) {
            this.animator.start();
        }

    }

    public void release() {
        if(this.animator.isRunning()) {
            this.animator.cancel();
        }

        this.animator.removeAllUpdateListeners();
        this.animator = null;
    }

    public int getStarNums() {
        return this.starCount;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = 0;

        try {

            while (i < this.starCount) {
                StarParticle star = this.stars.get(i);
                // setTranslate also clears the previous star's transform. The steps move the
                // centre to the origin, rotate by star.rotation degrees, then move it back and
                // offset to (x, y). Example: a 40x40 star at (100, 50) keeps its centre at (120,
                // 70) at any angle.
                this.matrix.setTranslate((float) (-star.width / 2), (float) (-star.height / 2));
                this.matrix.postRotate(star.rotation);
                this.matrix.postTranslate((float) (star.width / 2) + star.x, (float) (star.height / 2) + star.y);
                canvas.drawBitmap(star.bitmap, this.matrix, null);

                ++i;
            }
        } catch (Throwable e) {
            e.getMessage();
        }

    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The same number of stars is rebuilt, with the new width passed to StarParticle.create.
        // starCount is zeroed first so the cap in addStars sees an empty view.
        int count = this.starCount;
        this.stars.clear();
        this.starCount = 0;
        this.addStars(count);
        // Restarting with a fresh lastFrameTime makes the first frame after resizing measure from
        // now.
        this.animator.cancel();
        this.startTime = System.currentTimeMillis();
        this.lastFrameTime = this.startTime;
        this.animator.start();
    }
}
