package com.ixnolin.mobile.otpapp.utils;

import at.favre.lib.crypto.bcrypt.BCrypt;

public class BcryptHelper {

    public static final int COST = 10;

    public interface Callback {
        void onHashComplete(byte[] hashedPasscode);
    }

    public void doHash(String passcode, Callback callback) {
        callback.onHashComplete(BCrypt.withDefaults().hash(COST, passcode.toCharArray()));
    }

    /**
     * @return true when passcode is the one that the stored hash was made from
     */
    public static boolean verify(String passcode, String hashedPasscode) {
        return BCrypt.verifyer().verify(passcode.toCharArray(), hashedPasscode.toCharArray()).verified;
    }
}
