/*
 * Draws from a single progress value between 0 and 1: the filled circle grows over the first half,
 * then the two white strokes follow in order. setChecked either sets progress to 0 or 1 at once or
 * starts an animator that drives it. The completion listener is told when the mark settles, unless
 * a newer call cancelled that run.
 */
package com.test.Views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round answer mark: a tick on green, or a cross on red when isCross. Checking it can draw the
 * strokes in over a short animation.
 */
public class SmoothCheckBox extends View {
    private static final int TICK_COLOR = 0xFF4CAF50;
    private static final int CROSS_COLOR = 0xFFF44336;
    private static final long DURATION_MS = 400;

    public interface OnAnimationCompleteListener {
        void onAnimationComplete();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isCross;
    /**
     * 0 draws nothing, 1 the full mark.
     */
    private float progress;
    private ValueAnimator animator;
    private OnAnimationCompleteListener listener;

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCross(boolean isCross) {
        this.isCross = isCross;
        invalidate();
    }

    public boolean isCross() {
        return isCross;
    }

    public void setOnAnimationCompleteListener(OnAnimationCompleteListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked, boolean animate) {
        // Cancelling first stops an older run from overwriting progress; that run's listener sees
        // the cancel and stays silent.
        if (animator != null) animator.cancel();
        // Unchecking is never animated: the mark vanishes at once, and the listener fires right
        // away in both immediate cases.
        if (!checked || !animate) {
            progress = checked ? 1f : 0f;
            invalidate();
            if (listener != null) listener.onAnimationComplete();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Kept per run because onAnimationEnd also follows a cancel; without the flag, a
            // cancelled run would still report completion.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) listener.onAnimationComplete();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress <= 0f) return;
        // The mark is sized to the shorter side and centred, so a non-square view still gets a
        // circle.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isCross ? CROSS_COLOR : TICK_COLOR);
        // The circle reaches its full radius at progress 0.5; progress 0.25, for example, gives
        // half the radius.
        canvas.drawCircle(cx, cy, r * Math.min(1f, progress * 2f), paint);

        // The strokes follow the circle: the first in the first half of the progress, the second
        // in the rest.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size / 10f);
        paint.setColor(Color.WHITE);
        float[] first, second;
        if (isCross) {
            first = new float[]{cx - r * .4f, cy - r * .4f, cx + r * .4f, cy + r * .4f};
            second = new float[]{cx + r * .4f, cy - r * .4f, cx - r * .4f, cy + r * .4f};
        } else {
            // Points are offsets from the centre in fractions of the radius: a short stroke down
            // to the corner, then a longer one up to the right, both sharing the corner point.
            first = new float[]{cx - r * .45f, cy, cx - r * .1f, cy + r * .35f};
            second = new float[]{cx - r * .1f, cy + r * .35f, cx + r * .5f, cy - r * .3f};
        }
        drawPart(canvas, first, Math.min(1f, progress * 2f));
        // For progress 0.75 this gives 0.5, so half of the second stroke is drawn while the first
        // is already full; below 0.5 it clamps to 0.
        drawPart(canvas, second, Math.max(0f, progress * 2f - 1f));
    }

    /**
     * Draws from the line's start point to the given fraction of the way toward its end; 1 gives
     * the whole stroke.
     */
    private void drawPart(Canvas canvas, float[] line, float fraction) {
        if (fraction <= 0f) return;
        canvas.drawLine(line[0], line[1], line[0] + (line[2] - line[0]) * fraction,
                line[1] + (line[3] - line[1]) * fraction, paint);
    }
}
