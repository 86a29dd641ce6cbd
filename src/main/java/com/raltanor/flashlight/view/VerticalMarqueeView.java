package com.raltanor.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Text turned upright, scrolling from the bottom of the view to its top.
 */
public class VerticalMarqueeView extends View {
    /**
     * Pixels the text moves a frame; frames come every 16 ms.
     */
    public static final float STEP = 6f;

    public String text = "";
    public float offset;
    public boolean running;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Runnable frame = new Runnable() {
        @Override
        public void run() {
            offset += STEP;
            // Starts again from the bottom once the whole text has left the top.
            if (offset > getHeight() + paint.measureText(text)) {
                offset = 0;
            }
            invalidate();
            if (running) {
                // Reposts only while running; stop also clears any queued frame.
                postDelayed(this, 16);
            }
        }
    };

    public VerticalMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void start(String text) {
        this.text = text;
        offset = 0;
        running = true;
        // Removing first means a second start cannot run two frame loops and move the text twice
        // as fast.
        removeCallbacks(frame);
        post(frame);
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 60% of the width, so a 100 px wide view uses 60 px text.
        paint.setTextSize(getWidth() * 0.6f);
        canvas.save();
        // Turned a quarter clockwise: the text runs down the screen, its top to the right.
        canvas.rotate(90);
        // After the turn, x runs down the view, so height - offset puts the start of the text at
        // the bottom edge when offset is 0. The baseline sits (width - 0.7 × size) / 2 from the
        // left: 29 px for width 100.
        canvas.drawText(text, getHeight() - offset, -(getWidth() - paint.getTextSize() * 0.7f) / 2f, paint);
        canvas.restore();
    }
}
