/*
 * Robolectric test, with native graphics so that pixels are really drawn, of four custom controls.
 * Each control is laid out at a fixed size, drawn into a bitmap and read at chosen points. The
 * points are compared with the accent, window background and keypad colours, and a pixel value of
 * 0 means transparent.
 */
package com.ixnolin.mobile.otpapp.ui.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnolin.mobile.otpapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    /**
     * Layout is done by hand because the view is never attached to a window; without it the view
     * would have zero size.
     */
    static Bitmap draw(View view, int width, int height) {
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void controlsDrawAsTheirCommentsSay() {
        Context context = RuntimeEnvironment.getApplication();
        int accent = context.getResources().getColor(R.color.accent);
        int background = context.getResources().getColor(R.color.window_background);
        int keypad = context.getResources().getColor(R.color.keypad);

        CountdownIndicator indicator = new CountdownIndicator(context);
        // At a quarter phase, the upper-left of the ring is expected to stay background while the
        // upper-right is filled with accent; the centre stays background.
        indicator.setPhase(0.25);
        Bitmap ring = draw(indicator, 200, 200);
        assertEquals(background, ring.getPixel(37, 37));
        assertEquals(accent, ring.getPixel(163, 37));
        assertEquals(background, ring.getPixel(100, 100));

        View lock = LayoutInflater.from(context).inflate(R.layout.lock_screen, null);
        LockScreenPasscode dots = (LockScreenPasscode) lock.findViewById(R.id.lockScreenPasscode);
        // After two digits, of the points x = 50, 150 and 250 across the 400 px row, only the
        // first is keypad coloured.
        dots.addPassword(1);
        dots.addPassword(2);
        Bitmap row = draw(dots, 400, 100);
        assertEquals(keypad, row.getPixel(50, 50));
        assertEquals(0, row.getPixel(150, 50));
        assertEquals(0, row.getPixel(250, 50));

        LockScreenButton key = (LockScreenButton) lock.findViewById(R.id.fifthButton);
        // The key's background is transparent at this point until setBackgroundAlpha(255) makes it
        // opaque keypad colour.
        assertEquals(0, draw(key, 200, 240).getPixel(40, 120));
        key.setBackgroundAlpha(255);
        assertEquals(keypad, draw(key, 200, 240).getPixel(40, 120));

        View sms = LayoutInflater.from(context).inflate(R.layout.activity_add_account_sms, null);
        LockScreenPasscodeNum bars = (LockScreenPasscodeNum) sms.findViewById(R.id.lockScreenPasscodeNum);
        bars.addPassword(1);
        assertEquals(0, draw(bars, 600, 100).getPixel(50, 50));
        assertEquals(keypad, draw(bars, 600, 100).getPixel(150, 50));
    }
}
