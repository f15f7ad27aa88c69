/*
 * Serializable holder for the inputs of one OTP computation: the time, the counting period, the
 * digit count, and the secret key and PIN that the generator joins into one hex key. The fields
 * are boxed, so any null value throws when it is unboxed during generation.
 */
package com.prisaza.ebank.aaserver;

import java.io.Serializable;

public class GenerateOtpDto implements Serializable {

    public Long    currentTime     ;
    public String  secretKey       ;
    public Integer timePeriod      ;
    public Integer otpLength       ;
    public String  pin             ;

    public Long getCurrentTime() {
        return currentTime;
    }

    public Integer getOtpLength() {
        return otpLength;
    }

    public String getPin() {
        return pin;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public Integer getTimePeriod() {
        return timePeriod;
    }

    public void setCurrentTime(Long currentTime) {
        this.currentTime = currentTime;
    }

    public void setOtpLength(Integer otpLength) {
        this.otpLength = otpLength;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setTimePeriod(Integer timePeriod) {
        this.timePeriod = timePeriod;
    }
}
