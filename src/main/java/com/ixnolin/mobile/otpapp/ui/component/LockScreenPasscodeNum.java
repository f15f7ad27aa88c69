/*
 * Shows PIN progress as a row of pinSize slots, drawing each entered digit as text and each empty
 * slot as a filled bar. It reads the same passcode attributes as the dot view and keeps entries in
 * a list that getPassword hands out directly. The newest digit uses a paint whose alpha
 * setBackgroundAlpha controls, and every digit's text size is refitted to the view height on each
 * draw.
 */
package com.ixnolin.mobile.otpapp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixnolin.mobile.otpapp.R;

import java.util.ArrayList;

public class LockScreenPasscodeNum
        extends View {
    // Default margin, scaled by density / 1.5
    public static float MARGIN_DP = 15.0f;
    /**
     * Entries in input order; addPassword does not stop at pinSize, so callers check isFull.
     */
    public ArrayList<Integer> enteredDigits = new ArrayList<Integer>();
    // Settings
    public int backgroundAlpha = 0;
    public int pinSize;
    public int color = 0;
    // Cached values
    public Paint digitPaint;
    public Paint activeDigitPaint;
    public Paint dotPaint;
    public RectF dotBounds;
    public Rect textBounds;

    public LockScreenPasscodeNum(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.LockScreenPasscode, 0, 0);

        try {
            // Reuses the LockScreenPasscode styleable with a default length of 6; a length of 0
            // makes onDraw and onMeasure divide by zero.
            pinSize = a.getInt(R.styleable.LockScreenPasscode_passcodeLength, 6);
            color = a.getColor(R.styleable.LockScreenPasscode_passcodeColor, 0);
        } finally {
            a.recycle();
        }

        final Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeue-Thin.otf");

        digitPaint = new Paint();
        digitPaint.setStyle(Paint.Style.FILL);
        digitPaint.setAntiAlias(true);
        digitPaint.setColor(color);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        digitPaint.setTextSize(30.0f);
        digitPaint.setTypeface(font);

        activeDigitPaint = new Paint();
        activeDigitPaint.setStyle(Paint.Style.FILL);
        activeDigitPaint.setAntiAlias(true);
        activeDigitPaint.setColor(color);
        // Set after setColor, which resets alpha; at the default 0 the newest digit is invisible
        // until setBackgroundAlpha raises it.
        activeDigitPaint.setAlpha(backgroundAlpha);
        activeDigitPaint.setTextAlign(Paint.Align.CENTER);
        activeDigitPaint.setTextSize(30.0f);
        activeDigitPaint.setTypeface(font);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(color);

        dotBounds = new RectF();
        textBounds = new Rect();
    }

    // Sets the text size so that the text is the given height
    public static void fitTextSize(Paint paint,
                                   float height,
                                   String text) {
        final float testTextSize = 48.0f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // If a digit measures 34 pixels tall at size 48 and the target is 150, the size becomes
        // 48*150/34, about 211.8.
        final float desiredTextSize = testTextSize * height / bounds.height();

        paint.setTextSize(desiredTextSize);
    }

    private int getDefaultMargin() {
        return (int) (MARGIN_DP * (getContext().getResources().getDisplayMetrics().density / 1.5));
    }

    private int getDefaultWidth() {
        return (int) (50 * (getContext().getResources().getDisplayMetrics().density / 1.5));
    }

    public void addPassword(Integer value) {
        enteredDigits.add(value);
        invalidate();
    }

    public void clear() {
        // Clears in place, so a list obtained earlier from getPassword is emptied too.
        enteredDigits.clear();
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

    public ArrayList<Integer> getPassword() {
        // Returns the live list, not a copy: caller changes alter what this view draws, and later
        // delete or clear calls alter what the caller holds.
        return enteredDigits;
    }

    public int getPinSize() {
        return pinSize;
    }

    public boolean isFull() {
        return pinSize <= enteredDigits.size();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int width = this.getWidth();
        final int height = this.getHeight();

        final int dotWidth = width / pinSize;
        final int margin = getDefaultMargin();

        for (int i = 0; i < pinSize; ++i) {
            // Width 1080, pinSize 6 and margin 30 give dotWidth 180; slot 0's empty bar spans 30
            // to 150 across and 45 to 135 down, with the extra half margin trimming it vertically.
            dotBounds.set(i * dotWidth + margin, 1.5f * margin, (i + 1) * dotWidth - margin, dotWidth - 1.5f * margin);
            if (i < enteredDigits.size()) {
                if (i == enteredDigits.size() - 1) {
                    // The digit is fitted to the view height less one margin, with its baseline at
                    // that height, so it reaches from about the top edge to one margin above the
                    // bottom.
                    fitTextSize(activeDigitPaint, height - margin, Integer.toString(enteredDigits.get(i)));
                    activeDigitPaint.getTextBounds(Integer.toString(enteredDigits.get(i)), 0, 1, textBounds);
                    canvas.drawText(Integer.toString(enteredDigits.get(i)), i * dotWidth + dotWidth / 2 - textBounds.width() / 2, height - margin, activeDigitPaint);
                } else {
                    fitTextSize(digitPaint, height - margin, Integer.toString(enteredDigits.get(i)));
                    digitPaint.getTextBounds(Integer.toString(enteredDigits.get(i)), 0, 1, textBounds);
                    canvas.drawText(Integer.toString(enteredDigits.get(i)), i * dotWidth + dotWidth / 2 - textBounds.width() / 2, height - margin, digitPaint);
                }
            } else {
                canvas.drawRect(dotBounds, dotPaint);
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
            width = getDefaultWidth() * pinSize;
        }

        // As in the dot view, any mode but EXACTLY uses 50 density-scaled pixels per slot and the
        // height equals one slot width, so density 3 and six slots give 600 by 100.
        setMeasuredDimension(width, width / pinSize);
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        // Only the newest digit's alpha changes; older digits and bars keep the colour's own
        // alpha.
        activeDigitPaint.setAlpha(backgroundAlpha);
        invalidate();
        requestLayout();
    }

    public void setPinSize(int pinSize) {
        this.pinSize = pinSize;
        invalidate();
        requestLayout();
    }
}
