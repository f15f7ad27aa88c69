/*
 * Turns the inputs held in a GenerateOtpDto into a code, or throws OtpGenerationException.
 */
package com.prisaza.ebank.aaserver;

public interface OtpGenerator {

    String generateOtp(GenerateOtpDto generateOtpDto) throws OtpGenerationException;
}
