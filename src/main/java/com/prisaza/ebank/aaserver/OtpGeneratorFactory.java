/*
 * Lazily creates a single StandardOtpGenerator and returns that same instance on every later call.
 */
package com.prisaza.ebank.aaserver;

public class OtpGeneratorFactory {
    public static OtpGenerator instance = null;

    public static OtpGenerator getInstance() {
        if (instance == null) {
            instance = new StandardOtpGenerator();
        }
        return instance;
    }
}
