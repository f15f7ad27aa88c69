package com.ixnolin.mobile.otpapp;

/**
 * The PIN unlock that follows a successful activation and leads to the generator.
 */
public class OtpPassCodeNumActivity extends LockScreen {
}
