/*
 * Checked exception for OTP generation, built from either a message or an underlying cause.
 */
package com.prisaza.ebank.aaserver;

public class OtpGenerationException extends Exception {

    public OtpGenerationException(String message) {
        super(message);
    }

    public OtpGenerationException(Throwable cause) {
        super(cause);
    }
}
