/*
 * Elliptic-curve Diffie-Hellman key agreement plus AES-CBC encryption of Base64 strings with the
 * agreed key. getCurrent builds one shared instance: it reads the bytes of the key.ecc.secret
 * asset, treats them as the server's encoded public point and calls deriveSharedKey. That method
 * makes a fresh random client key pair, keeps its encoded public point as clientPublicKey and
 * reduces the agreed secret to a 16-byte aesKey. decryptSymmetric and encryptSymmetric both use
 * that aesKey and pass their data through runCipher. Because the instance is static, the same
 * aesKey and clientPublicKey serve for as long as it lives.
 */
package com.ixnolin.mobile.otpapp.cryptography;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.BasicAgreement;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.encoders.Base64;

/**
 * this is for Elliptic-curve cryptography (ECC)
 */
public final class ECC extends Cryptographer {

    public static final Logger logger = LoggerFactory.getLogger(ECC.class);
    public String clientPublicKey;
    /**
     * Set lazily by getCurrent; once non-null it is returned as is, so getCurrent does not rebuild
     * the key pair.
     */
    public static ECC instance;

    /**
     * 16-byte AES key set by deriveSharedKey; both cipher methods read it, so they must run after
     * derivation.
     */
    public byte[] aesKey;
    /**
     * Raw bytes of the key asset as read by readSecretFile, passed to deriveSharedKey as the
     * server's public point.
     */
    public byte[] secretBytes;

    /**
     * Left-pads a non-negative BigInteger to exactly length bytes, dropping the sign byte
     * toByteArray adds when the top bit is set. Example: 255 with length 3 gives toByteArray
     * [0x00, 0xFF]; the leading zero is skipped and 0xFF is copied to index 3 - 1 = 2, giving
     * [0x00, 0x00, 0xFF]. 1 with length 2 gives [0x01], copied to index 1. 256 with length 1 gives
     * [0x01, 0x00], too long, so IllegalArgumentException is thrown.
     */
    public static byte[] asUnsignedByteArray(int length, BigInteger value)
    {
        byte[] bytes = value.toByteArray();
        if (bytes[0] == 0)
        {
            if ((bytes.length - 1) > length)
            {
                throw new IllegalArgumentException("standard length exceeded for value");
            }

            byte[] tmp = new byte[length];
            System.arraycopy(bytes, 1, tmp, tmp.length - (bytes.length - 1), bytes.length - 1);
            return tmp;
        }
        else
        {
            // A value that already fills length bytes is returned without copying.
            if (bytes.length == length)
            {
                return bytes;
            }

            if (bytes.length > length)
            {
                throw new IllegalArgumentException("standard length exceeded for value");
            }

            byte[] tmp = new byte[length];
            System.arraycopy(bytes, 0, tmp, tmp.length - bytes.length, bytes.length);
            return tmp;
        }
    }

    /**
     * The first call reads the asset and derives the shared key; later calls return the same
     * instance without touching the asset. IOException from reading propagates to the caller,
     * where SmsReader shows its fatal-error dialog.
     */
    public static ECC getCurrent(Context context) throws IOException {
        if (instance == null) {
            instance = new ECC();
            instance.secretBytes = instance.readSecretFile(context);
            instance.deriveSharedKey(instance.secretBytes);
        }
        return instance;
    }

    public final byte[] readSecretFile(Context context) throws IOException {
        // try-with-resources closes the asset stream; the buffer is sized by available() and
        // filled with a single read call.
        try (InputStream is = context.getAssets().open("key.ecc.secret")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer, 0, buffer.length);
            return buffer;
        }
    }

    public byte[] base64Encoder(byte[] in) {
        return Base64.encode(in);
    }

    @Override
    public String encryptAsymmetric(byte[] text) {
        return null;
    }

    @Override
    public String decryptAsymmetric(String text) {
        return null;
    }

    /**
     * this method is for decrypting Base64 content with the shared symmetric key
     *
     * @param content for decrypting
     * @return decrypted bytes
     */
    @Override
    public byte[] decryptSymmetric(String content) throws CryptoException {
        try {
            logger.debug("Provider msg to ByteAr length = " + content.length());
            byte[] keyInput = this.aesKey;
            byte[] codeInput = Base64.decode(content);
            byte[] decrypted = null;
            // Empty or null decoded input yields an empty array without running the cipher.
            if (codeInput != null && codeInput.length != 0) {
                // AES in CBC mode with block padding, keyed with aesKey; init(false) selects
                // decryption.
                PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
                CipherParameters ivAndKey = new KeyParameter(keyInput);
                aes.init(false, ivAndKey);
                decrypted = runCipher(aes, codeInput);
            } else {
                decrypted = new byte[0];
            }
            return decrypted;
        } catch (Exception e) {
            logger.warn("Error in decoding incoming message");
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * this method is for encrypting text with the shared symmetric key
     *
     * @param text plain text
     * @return Base64 encoded encrypted text
     */
    @Override
    public String encryptSymmetric(String text) {
        // Mirror of decryptSymmetric: UTF-8 bytes are encrypted with aesKey and Base64-encoded; an
        // empty string becomes an empty array and therefore an empty Base64 string.
        byte[] keyInput = this.aesKey;
        byte[] codeInput = null;
        try {
            codeInput = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "UnsupportedEncodingException" + e.getMessage();
        }
        byte[] encrypted = null;
        if (codeInput != null && codeInput.length != 0) {
            PaddedBufferedBlockCipher encryptCipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
            CipherParameters ivAndKey = new KeyParameter(keyInput);
            encryptCipher.init(true, ivAndKey);
            encrypted = runCipher(encryptCipher, codeInput);
        } else {
            encrypted = new byte[0];
        }
        return new String(Base64.encode(encrypted));
    }

    public String getClientPublicKey() {
        return this.clientPublicKey;
    }

    /**
     * this method is for derive shared aesKey using ECC diffie hellman
     *
     * @param serverPublicKey encoded public key point of the server
     */
    public final void deriveSharedKey(byte[] serverPublicKey) {
        // Curve parameters for the agreement in decimal: field prime q, coefficients a and b,
        // generator coordinates x and y, and group order n.
        BigInteger q = new BigInteger("115792089210356248762697446949407573530086143415290314195533631308867097853951");
        BigInteger a = new BigInteger("115792089210356248762697446949407573530086143415290314195533631308867097853948");
        BigInteger b = new BigInteger("41058363725152142129326129780047268409114441015993725554835256314039467401291");
        BigInteger x = new BigInteger("48439561293906451759052585252797914202762949526041747995844080717082404635286");
        BigInteger y = new BigInteger("36134250956749795798585127919587881956611106672985015071877198253568414405109");
        BigInteger n = new BigInteger("115792089210356248762697446949407573529996955224135760342422259061068512044369");

        ECCurve.Fp ecCurve = new ECCurve.Fp(q, a, b);
        ECPoint generator = ecCurve.createPoint(x, y, true);

        ECDomainParameters parameters = new ECDomainParameters(ecCurve, generator, n);
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        // A new random private key is drawn on every call, so each derivation yields a different
        // client key pair and aesKey.
        ECKeyGenerationParameters keyGenParams = new ECKeyGenerationParameters(parameters, new SecureRandom());
        gen.init(keyGenParams);
        AsymmetricCipherKeyPair keyPair = gen.generateKeyPair();

        ECPublicKeyParameters ecPub = (ECPublicKeyParameters) keyPair.getPublic();

        // Rebuilds the public point with the compression flag set before encoding it;
        // clientPublicKey holds the Base64 of that encoding.
        ECPoint p = ecCurve.createPoint(ecPub.getQ().getX().toBigInteger(), ecPub.getQ().getY().toBigInteger(), true);
        byte[] client_public_byte = p.getEncoded();
        clientPublicKey = new String(Base64.encode(client_public_byte));

        // decodePoint reads serverPublicKey as an encoded point on the same curve.
        ECPublicKeyParameters ecServerPublicKeyParameters = new ECPublicKeyParameters(ecCurve.decodePoint(serverPublicKey), parameters);

        CipherParameters privKey = keyPair.getPrivate();
        byte[] key = new byte[16];
        BasicAgreement basicAgreement = new ECDHBasicAgreement();
        basicAgreement.init(privKey);
        // The ECDH result is the x coordinate of the shared point; it is padded to the field size
        // in bytes, hashed with SHA-1 (20 bytes), and the first 16 bytes of the hash become the
        // AES key.
        BigInteger agreement = basicAgreement.calculateAgreement(ecServerPublicKeyParameters);
        byte[] secret = asUnsignedByteArray(getFieldSize(privKey), agreement);
        SHA1Digest digester = new SHA1Digest();
        digester.update(secret, 0, secret.length);
        byte[] hash = new byte[digester.getDigestSize()];
        digester.doFinal(hash, 0);
        System.arraycopy(hash, 0, key, 0, key.length);
        aesKey = key;
    }

    /**
     * getOutputSize gives an upper bound; doFinal adds the last block, and on decryption padding
     * removal can leave fewer bytes, which are trimmed. Example: 32 bytes of ciphertext get a
     * 32-byte buffer; if the plaintext was 20 bytes, len ends at 20 and a 20-byte copy is
     * returned.
     */
    public final byte[] runCipher(BufferedBlockCipher cipher, byte[] in) {
        int size = cipher.getOutputSize(in.length);
        byte[] out = new byte[size];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        try {
            len += cipher.doFinal(out, len);
        } catch (InvalidCipherTextException e) {
            logger.warn("can not decrypt text:" + e.getMessage());
            throw new RuntimeException("can not decrypt text: " + e.getMessage());
        }
        if (len < out.length) {
            byte[] sout = new byte[len];
            System.arraycopy(out, 0, sout, 0, len);
            out = sout;
        }
        return out;
    }

    /**
     * Field size in bytes, rounding bits up: a 256-bit field gives (256 + 7) / 8 = 32 and a
     * 521-bit field gives 66; deriveSharedKey pads the agreement to this length. The cast requires
     * an EC private key.
     */
    public static int getFieldSize(CipherParameters privKey) {
        return (((ECPrivateKeyParameters) privKey).getParameters().getCurve().getFieldSize() + 7) / 8;
    }
}
