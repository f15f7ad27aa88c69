/*
 * Declares asymmetric encryption that gives and takes text, and symmetric encryption whose
 * decryption returns bytes and is the only one that may throw CryptoException.
 */
package com.ixnolin.mobile.otpapp.cryptography;

import org.spongycastle.crypto.CryptoException;

public abstract class Cryptographer {

    public abstract String encryptAsymmetric(byte[] text);

    public abstract String decryptAsymmetric(String text);

    public abstract byte[] decryptSymmetric(String content) throws CryptoException;

    public abstract String encryptSymmetric(String text);
}
