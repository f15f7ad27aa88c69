/*
 * Checks StandardOtpGenerator at fixed times, with a 30 s period and 8 digits, against known
 * codes, and checks that it throws OtpGenerationException for an odd-length key.
 */
package com.prisaza.ebank.aaserver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StandardOtpGeneratorTest {

    // RFC 6238's SHA-1 key "12345678901234567890" in hex, its last byte given as the PIN
    static String generate(long time, String secretKey, String pin) throws OtpGenerationException {
        GenerateOtpDto dto = new GenerateOtpDto();
        dto.setCurrentTime(time);
        dto.setTimePeriod(30000);
        dto.setOtpLength(8);
        dto.setSecretKey(secretKey);
        dto.setPin(pin);
        return new StandardOtpGenerator().generateOtp(dto);
    }

    @Test
    public void givesRfc6238CodesPaddedToTheLength() throws Exception {
        assertEquals("94287082", generate(59000L, "31323334353637383930313233343536373839", "30"));
        // This expected code starts with 0, so it also checks the left padding to the length.
        assertEquals("07081804", generate(1111111109000L, "31323334353637383930313233343536373839", "30"));
    }

    @Test(expected = OtpGenerationException.class)
    public void refusesAKeyOfOddLength() throws Exception {
        // Only the PIN differs from the passing cases: one hex digit instead of two leaves the key
        // and PIN with an odd number of digits.
        generate(59000L, "31323334353637383930313233343536373839", "3");
    }
}
