package com.ixnolin.mobile.otpapp.utils;

import android.content.Context;

import java.util.UUID;

public class IDGenerator {

    /**
     * @return a new random client id
     */
    public static String generate(Context context) {
        return UUID.randomUUID().toString();
    }
}
