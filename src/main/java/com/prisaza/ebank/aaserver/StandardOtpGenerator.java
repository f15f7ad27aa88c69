/*
 * Computes a time-based one-time password. The time is divided by the period into a counter, which
 * is encoded as 8 big-endian bytes and signed with HMAC-SHA1 using the hex-decoded secret key plus
 * PIN. Dynamic truncation of the hash is reduced modulo 10^digits and zero-padded.
 */
package com.prisaza.ebank.aaserver;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardOtpGenerator implements OtpGenerator {

    /**
     * Indexed by digit count, up to 9. A larger otpLength throws ArrayIndexOutOfBoundsException at
     * 628.
     */
    public static final int[] POWERS_OF_TEN = new int[]{1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};
    public static Logger LOG = LoggerFactory.getLogger(StandardOtpGenerator.class);

    @Override
    public String generateOtp(GenerateOtpDto generateOtpDto) throws OtpGenerationException {

        // Integer division gives the step number. For example, a time of 95 with a period of 30
        // gives 3, and both values must use the same unit.
        Long movingFactor = generateOtpDto.getCurrentTime() / generateOtpDto.getTimePeriod();
        byte[] msg = new byte[8];
        LOG.info("Generating otp for movingFactor : {}", movingFactor);
        // Writes the counter big-endian, so a counter of 3 becomes seven zero bytes followed by
        // 0x03.
        for (int i = msg.length - 1; i >= 0; i--) {
            msg[i] = (byte) (movingFactor & 0xff);
            movingFactor = movingFactor >> 8;
        }


        String hexKey = generateOtpDto.getSecretKey() + generateOtpDto.getPin();
        // Each byte needs two hex characters. Non-hex characters instead make Integer.valueOf
        // throw NumberFormatException.
        if (hexKey.length() % 2 == 1) {
            throw new OtpGenerationException("Hex string length must be factor of 2.");
        }
        int byteArrayLen = hexKey.length() / 2;
        byte[] key = new byte[byteArrayLen];
        for (int i = 0; i < byteArrayLen; i++) {
            int beginIndex = i * 2;
            int endIndex = beginIndex + 2;
            String b = hexKey.substring(beginIndex, endIndex);
            // "ff" parses to 255, and byteValue stores it as -1.
            key[i] = Integer.valueOf(b, 16).byteValue();
        }

        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "RAW"));
            hash = mac.doFinal(msg);
        } catch (GeneralSecurityException gse) {
            throw new OtpGenerationException(gse);
        }

        int codeDigits = generateOtpDto.getOtpLength();
        int binary;
        int otp;

        // The low 4 bits of the last byte give an offset from 0 to 15. Because an SHA-1 hash is 20
        // bytes, offset+3 stays in range.
        int offset = hash[hash.length - 1] & 0xf;

        // Masking the top byte with 0x7f keeps the 31-bit result non-negative.
        binary =
                ((hash[offset] & 0x7f) << 24) |
                        ((hash[offset + 1] & 0xff) << 16) |
                        ((hash[offset + 2] & 0xff) << 8) |
                        (hash[offset + 3] & 0xff);

        // For example, 1234567890 with 6 digits gives 567890.
        otp = binary % POWERS_OF_TEN[codeDigits];

        String result = Integer.toString(otp);
        // Left-pads short codes, so 1234 with 6 digits becomes "001234".
        while (result.length() < codeDigits) {
            result = "0" + result;
        }

        LOG.info("Otp generated successfully.");
        return result;
    }
}
