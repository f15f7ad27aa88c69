package com.ixnolin.mobile.otpapp.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class RootDetector {

    /**
     * Android's usual places of an su binary or a superuser app.
     */
    public static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su"};

    /**
     * @return true on a test-keys build or where an su binary stands in one of SU_PATHS
     */
    public static boolean isDeviceRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
