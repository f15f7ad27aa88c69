/*
 * Shows PIN progress as a row of pinSize circle outlines, filling one per entered digit and
 * painting the newest with a separately alpha-controlled highlight. Callers push digits with
 * addPassword, remove them with delete or clear, check isFull, and read the digits joined as a
 * string. onMeasure sizes the view so that each digit gets a square cell.
 */
package com.ixnolin.mobile.otpapp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixnolin.mobile.otpapp.R;

import java.util.ArrayList;

public class LockScreenPasscode
        extends View {
    // Default margin, scaled by density / 1.5
    public static float MARGIN_DP = 15.0f;
    /**
     * Entries in input order; nothing caps the size at pinSize, so callers check isFull before
     * adding.
     */
    public ArrayList<Integer> enteredDigits = new ArrayList<Integer>();
    // Settings
    public int backgroundAlpha = 0;
    public int pinSize;
    public int color = 0;
    // Cached values
    public Paint filledPaint;
    public Paint highlightPaint;
    public Paint outlinePaint;
    public RectF dotBounds;

    public LockScreenPasscode(Context context,
                              AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.LockScreenPasscode, 0, 0);

        try {
            // The PIN length defaults to 4. A pinSize of 0 makes onDraw and onMeasure divide by
            // zero.
            pinSize = a.getInt(R.styleable.LockScreenPasscode_passcodeLength, 4);
            color = a.getColor(R.styleable.LockScreenPasscode_passcodeColor, 0);
        } finally {
            a.recycle();
        }

        filledPaint = new Paint();
        filledPaint.setStyle(Paint.Style.FILL);
        filledPaint.setAntiAlias(true);
        filledPaint.setColor(color);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(color);

        // Set after setColor, which would otherwise overwrite it; at the default 0 the newest dot
        // shows only its outline.
        highlightPaint.setAlpha(backgroundAlpha);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(color);
        outlinePaint.setStrokeWidth(4.0f);

        dotBounds = new RectF();
    }

    private int getDefaultMargin() {
        // At density 3 the margin is 15*2 = 30 pixels; at density 1.5 it is 15.
        return (int) (MARGIN_DP * (getContext().getResources().getDisplayMetrics().density / 1.5));
    }

    private int getDefaultWidth() {
        return (int) (50 * (getContext().getResources().getDisplayMetrics().density / 1.5));
    }

    /**
     * Only invalidate is called, since the measured size does not depend on the entries.
     */
    public void addPassword(Integer value) {
        enteredDigits.add(value);
        invalidate();
    }

    public void clear() {
        enteredDigits = new ArrayList<Integer>();
        invalidate();
        requestLayout();
    }

    public void delete() {
        if (enteredDigits.size() > 0) {
            enteredDigits.remove(enteredDigits.size() - 1);
        }
        invalidate();
        requestLayout();
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public String getPassword() {
        StringBuilder sb = new StringBuilder();
        for (Integer val : enteredDigits) {
            // Each value is appended in decimal, so 12 adds two characters and a null entry adds
            // the text null.
            sb.append(val);
        }
        return sb.toString();
    }

    public int getPinSize() {
        return pinSize;
    }

    public boolean isFull() {
        return pinSize <= enteredDigits.size();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Each slot is a dotWidth cell inset by the margin: width 400, pinSize 4 and margin 30
        // give dotWidth 100, with slot 1 spanning 130 to 170 across and 30 to 70 down. If entries
        // exceed pinSize, no dot gets the highlight.
        final int dotWidth = getWidth() / pinSize;
        final int margin = getDefaultMargin();

        for (int i = 0; i < pinSize; ++i) {
            dotBounds.set(i * dotWidth + margin, margin, (i + 1) * dotWidth - margin, dotWidth - margin);
            canvas.drawOval(dotBounds, outlinePaint);

            if (i < enteredDigits.size()) {
                if (i == enteredDigits.size() - 1) {
                    canvas.drawOval(dotBounds, highlightPaint);
                } else {
                    canvas.drawOval(dotBounds, filledPaint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Any mode but EXACTLY, including AT_MOST, uses 50 density-scaled pixels per digit.
            // Height width/pinSize keeps cells square, so density 3 and pinSize 4 give 400 by 100.
            width = getDefaultWidth() * pinSize;
        }

        setMeasuredDimension(width, width / pinSize);
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        highlightPaint.setAlpha(backgroundAlpha);
        invalidate();
        requestLayout();
    }

    public void setPinSize(int pinSize) {
        // requestLayout is needed because the measured width and height depend on pinSize.
        this.pinSize = pinSize;
        invalidate();
        requestLayout();
    }
}
