package id.co.melleno.mone.ui.doughnut;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A doughnut of stacked arcs. Each bar holds a cumulative percentage and is drawn from the top,
 * clockwise, up to that percentage, so the bars are drawn in list order, the longest first, and
 * each later one covers the start of the one before. The drawn part grows or shrinks from the
 * percent set by setPercent to the one given to updateBars.
 */
public class FitDoughnut extends View {

    public static class Bar {
        /** Cumulative percentage, 0 to 100. */
        public float percent;
        /** Colour resource id. */
        public int color;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Bar(Context context, int colorRes) {
            this.color = colorRes;
            paint.setColor(ContextCompat.getColor(context, colorRes));
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    private final List<Bar> bars = new ArrayList<>();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /** How far round the doughnut is drawn, 0 to 100. */
    private float percent = 0f;
    private ValueAnimator animator;

    public FitDoughnut(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
        trackPaint.setStyle(Paint.Style.STROKE);
    }

    public List<Bar> getBars() {
        return bars;
    }

    /**
     * Call once the bars are added: it gives them the stroke width and draws them empty.
     */
    public void initBars() {
        float stroke = 14 * getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(stroke);
        for (Bar bar : bars) {
            bar.percent = 0f;
            bar.paint.setStrokeWidth(stroke);
            bar.paint.setStrokeCap(Paint.Cap.BUTT);
        }
        invalidate();
    }

    public void setPercent(float percent) {
        if (animator != null) {
            animator.cancel();
        }
        this.percent = percent;
        invalidate();
    }

    /**
     * Animates the drawn part from the current percent to target.
     */
    public void updateBars(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(percent, target);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        for (Bar bar : bars) {
            float shown = Math.min(bar.percent, percent);
            if (shown > 0) {
                canvas.drawArc(oval, -90, shown * 3.6f, false, bar.paint);
            }
        }
    }
}
