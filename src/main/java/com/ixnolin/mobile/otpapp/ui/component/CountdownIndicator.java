/*
 * Draws a circular countdown by layering three shapes: a full accent disc, then a
 * window-background pie sector whose sweep grows with the phase, then a window-background centre
 * disc. What stays visible is an accent ring with a gap that widens as the phase rises. Callers
 * pass a phase from 0 to 1 to setPhase, which stores it and schedules onDraw.
 */
package com.ixnolin.mobile.otpapp.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixnolin.mobile.otpapp.R;

public class CountdownIndicator
        extends View {
    public final Paint strokePaint;
    public final Paint innerPaint;
    public double phase;

    public CountdownIndicator(Context context) {
        this(context, null);
    }

    public CountdownIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default used when the theme attributes give no stroke colour, the only attribute read.
        int strokeColor = 0xFF3060C0;

        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.CountdownIndicator, 0, 0);
        if (a != null) {
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; ++i) {
                int index = a.getIndex(i);
                switch (index) {
                    case R.styleable.CountdownIndicator_countdownColor:
                        strokeColor = a.getColor(index, strokeColor);
                        break;
                }
            }
            a.recycle();
        }

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(0.0f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(getResources().getColor(R.color.window_background));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Phase 0.25 gives angle 90 and startAngle 180, so the sector sweeps clockwise from nine
        // o'clock to twelve; the covered part always ends at the top and grows anticlockwise as
        // phase rises.
        float angle = (float) (phase * 360.0d);

        float startAngle = 270 - angle;
        float sweepAngle = angle;
        RectF oval = new RectF(0 ,
                0 ,
                getWidth() ,
                getHeight() );

        Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(getResources().getColor(R.color.accent));
        // Painted first so the later shapes cover parts of it; reversing the order would hide the
        // mask and centre.
        canvas.drawOval(oval, accentPaint);

        // The 7% inset leaves an outer accent ring that is never covered; only the band between 7%
        // and 14% shows the countdown.
        int innerPadding = computeInset(getWidth(), 7);
        RectF maskOval = new RectF(innerPadding,
                innerPadding,
                getWidth() - innerPadding,
                getHeight() - innerPadding);

        // With phase from setPhase, startAngle is at most 270; phase 1 gives start -90 and a full
        // 360-degree sector.
        if (startAngle < 360.0f) {
            canvas.drawArc(maskOval, startAngle, sweepAngle, true, innerPaint);
        } else {
            canvas.drawOval(maskOval, innerPaint);
        }

        // The centre disc hides the middle of the pie sector, leaving only its outer band.
        innerPadding = computeInset(getWidth(), 14);
        RectF centreOval = new RectF(innerPadding,
                innerPadding,
                getWidth() - innerPadding,
                getHeight() - innerPadding);

        Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centrePaint.setStyle(Paint.Style.FILL);
        centrePaint.setColor(getResources().getColor(R.color.window_background));
        canvas.drawOval(centreOval, centrePaint);
    }

    public void setPhase(double phase) {
        if (phase < 0.0 || phase > 1.0)
            throw new IllegalArgumentException("phase: " + phase);

        this.phase = phase;
        invalidate();
    }

    public int computeInset(int size, int percent) {
        // Integer arithmetic: width 200 and 7% give 100*7/100 = 7; width 101 gives 50*7/100 = 3.
        // Width sets both axes' insets.
        return ((size / 2) * percent) / 100;
    }
}
