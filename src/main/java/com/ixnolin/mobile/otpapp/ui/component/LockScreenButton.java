/*
 * Draws a keypad button: a circle outline, a fill whose alpha is set separately, and a number
 * scaled to the circle. Every number except 0 and 1 also gets a text label beneath it. Colour,
 * number and label come from layout attributes. Paints and bounds are built once in the
 * constructor and reused, while text sizes are recomputed on every onDraw from the current radius.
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

import java.util.Locale;

public class LockScreenButton
        extends View {
    public static final float CIRCLE_STROKE_WIDTH = 4.0f;
    // Settings
    public int backgroundAlpha = 0;
    public int color = 0;
    public int buttonNumber;
    public String labelText;
    // Cached values
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint labelPaint;
    public RectF circleBounds;
    public Paint numberPaint;
    public Rect numberBounds;
    public Rect labelBounds;

    public LockScreenButton(Context context,
                            AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.LockScreenButton, 0, 0);

        try {
            // The number defaults to 2 and the label to "A B C".
            color = a.getColor(R.styleable.LockScreenButton_lockButtonColor, 0);
            buttonNumber = a.getInt(R.styleable.LockScreenButton_lockButtonNumber, 2);
            labelText = a.getString(R.styleable.LockScreenButton_lockButtonText);
            if (labelText == null) {
                labelText = "A B C";
            }
        } finally {
            a.recycle();
        }

        // Inner circle
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        // Must follow setColor, which also replaces alpha; at the default 0 the fill stays
        // invisible until setBackgroundAlpha raises it.
        fillPaint.setAlpha(backgroundAlpha);

        // Outer circle
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(CIRCLE_STROKE_WIDTH);


        // Load custom font
        final Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeue-Thin.otf");

        // Number text
        numberPaint = new Paint();
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setAntiAlias(true);
        numberPaint.setColor(color);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(50.0f);
        numberPaint.setTypeface(font);

        // Label text
        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(color);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(30.0f);
        labelPaint.setTypeface(font);

        // Bounds used while drawing
        circleBounds = new RectF();
        numberBounds = new Rect();
        labelBounds = new Rect();
    }

    // Sets the text size so that the text is the given height
    public static void fitTextSize(Paint paint,
                                   float height,
                                   String text) {
        final float testTextSize = 48.0f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Text height scales linearly with size: if size 48 gives a 35-pixel-tall bound and 53 is
        // wanted, the size becomes 48*53/35, about 72.7. An empty text gives zero height and a
        // non-finite size.
        final float desiredTextSize = testTextSize * height / bounds.height();

        paint.setTextSize(desiredTextSize);
    }

    public static String toPersianDigit(int i) {
        // Adds 1776 to i and returns the single char with that code; i = 3 gives char 1779. No
        // range check is made.
        return Character.toString((char) (i + 1632 + 144));
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getButtonNumber() {
        return buttonNumber;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw circles
        final int cx = canvas.getWidth() / 2;
        final int cy = canvas.getHeight() / 2;
        // The radius is the smaller of 85% of half-height and 80% of half-width: a 200 by 300
        // canvas gives min(127.5, 80) = 80, so the circle spans 20 to 180 across and 70 to 230
        // down.
        final int radius = (int) Math.min(cy * 0.85, cx * 0.80);

        circleBounds.set(cx - radius,
                cy - radius,
                canvas.getWidth() - (cx - radius),
                canvas.getHeight() - (cy - radius));

        canvas.drawOval(circleBounds,
                strokePaint);

        canvas.drawOval(circleBounds,
                fillPaint);

        // Sized to two thirds of the radius in integer division (80 gives 53); only the first
        // character is measured, so vertical offsets use the first digit's height.
        fitTextSize(numberPaint, radius * 2 / 3, Integer.toString(buttonNumber));
        numberPaint.setTextLocale(Locale.ENGLISH);
        numberPaint.getTextBounds(Integer.toString(buttonNumber), 0, 1, numberBounds);

        // 0 is centred alone. 1 is raised by the label height like the others, but its label is
        // not drawn. Every other number has its baseline moved up by the label height, and the
        // label's baseline sits the same distance below.
        if (buttonNumber == 0 || buttonNumber == 1) {
            if (buttonNumber == 0) {
                canvas.drawText(Integer.toString(buttonNumber), cx, cy + numberBounds.height() / 2, numberPaint);

            } else {
                fitTextSize(labelPaint, radius / 5, labelText);
                labelPaint.getTextBounds(labelText, 0, 1, labelBounds);
                canvas.drawText(Integer.toString(buttonNumber), cx, cy + numberBounds.height() / 2 - labelBounds.height(), numberPaint);
            }
        } else {

            fitTextSize(labelPaint, radius / 5, labelText);
            labelPaint.getTextBounds(labelText, 0, 1, labelBounds);

            canvas.drawText(Integer.toString(buttonNumber), cx, cy + numberBounds.height() / 2 - labelBounds.height(), numberPaint);
            canvas.drawText(labelText, cx, cy + numberBounds.height() / 2 + labelBounds.height(), labelPaint);
        }
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        // Only the fill's alpha changes; the outline and text keep the colour's own alpha.
        fillPaint.setAlpha(backgroundAlpha);
        invalidate();
        requestLayout();
    }

    public void setButtonNumber(int buttonNumber) {
        this.buttonNumber = buttonNumber;
        // invalidate redraws with the new number, and the text is refitted during that draw.
        invalidate();
        requestLayout();
    }
}
