/*
 * Checks that QRCodeMultiReader finds several QR codes in one image. decode paints the given texts
 * as codes onto a white image, decodes every code found and returns the texts sorted, so the tests
 * compare against a fixed order.
 */
package com.google.zxing.multi.qrcode.detector;

import static org.junit.Assert.assertArrayEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;

public class MultiDetectorTest {

    // Draws each text as a 100-pixel QR code, side by side on a white 240 x 120 image.
    private static String[] decode(String... texts) throws Exception {
        int[] pixels = new int[240 * 120];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int n = 0; n < texts.length; n++) {
            BitMatrix code = new QRCodeWriter().encode(texts[n], BarcodeFormat.QR_CODE, 100, 100);
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    // The 10-pixel margin and the 120-pixel shift per code place code n at columns
                    // 120n + 10 to 120n + 109, so two codes fit in the 240-pixel row.
                    if (code.get(x, y)) pixels[(y + 10) * 240 + 120 * n + x + 10] = 0xFF000000;
                }
            }
        }
        Result[] results = new QRCodeMultiReader().decodeMultiple(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 120, pixels))));
        String[] found = new String[results.length];
        for (int i = 0; i < found.length; i++) found[i] = results[i].getText();
        // Sorting removes the order in which the reader reports the codes.
        Arrays.sort(found);
        return found;
    }

    @Test
    public void findsTwoCodes() throws Exception {
        assertArrayEquals(new String[] {"first", "second"}, decode("second", "first"));
    }

    @Test(expected = NotFoundException.class)
    public void whiteImageThrows() throws Exception {
        // With no texts the image stays blank, and decoding it is expected to throw
        // NotFoundException.
        decode();
    }
}
