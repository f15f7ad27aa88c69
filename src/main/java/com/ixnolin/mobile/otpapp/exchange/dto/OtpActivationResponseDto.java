/*
 * Carries the server's answer to an activation request: the secret key, the OTP period and length,
 * the response version and an error code, with plain getters and setters for each.
 */
package com.ixnolin.mobile.otpapp.exchange.dto;

@SuppressWarnings("WeakerAccess")
public class OtpActivationResponseDto {

    public static final int VERSION = 1;

    public static final int OTP_LENGTH = 6;

    public int version;

    /**
     * Masked in toString as "****" whenever it is non-null.
     */
    public String secretKey;

    // seconds
    public int otpGenerationPeriodInSeconds;

    /**
     * toString prints this value unmasked; a null value prints as null.
     */
    public String errorCode;

    public int otpLength;

    public String getErrorCode() {
        return errorCode;
    }

    public int getOtpGenerationPeriodInSeconds() {
        return otpGenerationPeriodInSeconds;
    }

    public int getOtpLength() {
        return otpLength;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public int getVersion() {
        return version;
    }

    public void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    public void setOtpGenerationPeriodInSeconds(final int otpGenerationPeriodInSeconds) {
        this.otpGenerationPeriodInSeconds = otpGenerationPeriodInSeconds;
    }

    public void setOtpLength(final int otpLength) {
        this.otpLength = otpLength;
    }

    public void setSecretKey(final String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public String toString() {
        // Unlike the secret key, the version, errorCode, period and otpLength are shown in clear.
        return "OtpActivationResponseDto{" +
                '\n' +
                ", secretKey=" + (secretKey == null ? null : "****") + '\n' +
                ", otpGenerationPeriodInSeconds='" + otpGenerationPeriodInSeconds + '\'' + '\n' +
                ", errorCode=" + (errorCode == null ? null : errorCode) +
                ", otpLength=" + otpLength +
                ", version=" + version +
                '}';
    }
}
