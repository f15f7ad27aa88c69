/*
 * A stand-in for the bank's activation server, which cannot be had. It issues activation QR
 * texts, prints the SMS verification code on the console in place of the SMS gateway, and answers
 * POST /otp/activation with the same ECDH and AES steps as the app's ECC class.
 */
package bank;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongycastle.asn1.sec.SECNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.BigIntegers;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

/**
 * Issues activation QR texts and activates the app's OTP over HTTP on 127.0.0.1.
 */
public final class ActivationServer {

    /** P-256, the curve whose parameters ECC.deriveSharedKey spells out. */
    static final X9ECParameters CURVE = SECNamedCurves.getByName("secp256r1");

    static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN());

    /** Server private scalar; its public point is src/main/assets/key.ecc.secret. */
    static final BigInteger PRIVATE_KEY = new BigInteger("1ab5e14fbe50eb6491ba0c6deafa510eb3e6b8964f097a2a99d9d4b42544b236", 16);

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Gson GSON = new Gson();

    /** An issued QR text and the SMS code that goes with it. */
    public static final class Issued {
        public final String qr;
        public final String smsCode;

        Issued(String qr, String smsCode) {
            this.qr = qr;
            this.smsCode = smsCode;
        }
    }

    /** The QR text, as the app's QrDto reads it; Gson leaves out the transient SMS code. */
    static final class Qr {
        int version = 3;
        String cif;
        String token;
        long tokenGeneratedTime;
        int tokenTimeToLiveSeconds;
        int pinLength = 4;
        int verificationCodeLength = 6;
        String channelNameInAAServer;
        transient String smsCode;
    }

    /** The request fields the server reads; the plain cipherMessage has the same shape. */
    static final class Request {
        String publicKey;
        String cipherMessage;
        String token;
        String verificationCode;
        String pin;
    }

    /** The answer, as the app's OtpActivationResponseDto reads it; Gson leaves out nulls. */
    static final class Response {
        int version = 1;
        String secretKey;
        Integer otpGenerationPeriodInSeconds;
        Integer otpLength;
        String errorCode;
    }

    /** Tokens not yet used up; secrets and PINs of activated cifs. */
    private final Map<String, Qr> pending = new ConcurrentHashMap<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Binds to 127.0.0.1 at the port, 0 for a free one; start() serves. */
    public ActivationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/qr", this::handleQr);
        server.createContext("/otp/activation", this::handleActivation);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Issues a QR for channel MODERN or CARD and prints its SMS code.
     */
    public Issued issue(String channel, String cif, int ttlSeconds) {
        if (!"MODERN".equals(channel) && !"CARD".equals(channel) || cif == null || cif.isEmpty())
            throw new IllegalArgumentException("channel must be MODERN or CARD, and cif is needed");
        Qr qr = new Qr();
        qr.cif = cif;
        qr.token = Hex.toHexString(randomBytes(16));
        qr.tokenGeneratedTime = System.currentTimeMillis();
        qr.tokenTimeToLiveSeconds = ttlSeconds;
        qr.channelNameInAAServer = channel;
        qr.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
        pending.put(qr.token, qr);
        System.out.println("SMS to cif " + cif + ": verification code " + qr.smsCode);
        return new Issued(GSON.toJson(qr), qr.smsCode);
    }

    /** @return the last secret issued to the cif, or null */
    public String secretOf(String cif) {
        return secrets.get(cif);
    }

    private void handleQr(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        try {
            String ttl = query.get("ttl");
            Issued issued = issue(query.get("channel"), query.get("cif"), ttl == null ? 600 : Integer.parseInt(ttl));
            reply(exchange, 200, issued.qr);
        } catch (IllegalArgumentException e) {
            reply(exchange, 400, "use /qr?channel=MODERN|CARD&cif=...[&ttl=seconds]");
        }
    }

    private void handleActivation(HttpExchange exchange) throws IOException {
        Response response = new Response();
        try {
            Request request = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Request.class);
            byte[] key = sharedKey(Base64.decode(request.publicKey));
            Request plain = GSON.fromJson(new String(aes(false, key, Base64.decode(request.cipherMessage)), StandardCharsets.UTF_8), Request.class);
            Qr issued = plain.token == null ? null : pending.get(plain.token);
            if (issued == null) {
                response.errorCode = "InvalidCredentialsException";
            } else if (System.currentTimeMillis() > issued.tokenGeneratedTime + issued.tokenTimeToLiveSeconds * 1000L) {
                response.errorCode = "TokenExpiredException";
            } else if (!issued.smsCode.equals(plain.verificationCode)) {
                response.errorCode = "InvalidCredentialsException";
            } else {
                pending.remove(plain.token);
                String secret = Hex.toHexString(randomBytes(20));
                secrets.put(issued.cif, secret);
                pins.put(issued.cif, plain.pin);
                System.out.println("Activated cif " + issued.cif + ": secret " + secret);
                response.secretKey = new String(Base64.encode(aes(true, key, secret.getBytes(StandardCharsets.UTF_8))), StandardCharsets.US_ASCII);
                response.otpGenerationPeriodInSeconds = 30;
                response.otpLength = 6;
            }
        } catch (RuntimeException | InvalidCipherTextException e) {
            // A request that cannot be read or decrypted is treated as wrong credentials.
            response.errorCode = "InvalidCredentialsException";
        }
        reply(exchange, 200, GSON.toJson(response));
    }

    /**
     * The AES key as ECC.deriveSharedKey makes it: ECDH, 32-byte agreement, SHA-1, first 16 bytes.
     */
    static byte[] sharedKey(byte[] clientPoint) {
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(new ECPrivateKeyParameters(PRIVATE_KEY, DOMAIN));
        BigInteger shared = agreement.calculateAgreement(new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(clientPoint), DOMAIN));
        byte[] secret = BigIntegers.asUnsignedByteArray((DOMAIN.getCurve().getFieldSize() + 7) / 8, shared);
        SHA1Digest digest = new SHA1Digest();
        digest.update(secret, 0, secret.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Arrays.copyOf(hash, 16);
    }

    /** AES/CBC with a zero IV and PKCS7 padding, as ECC.runCipher. */
    static byte[] aes(boolean encrypt, byte[] key, byte[] in) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        cipher.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        len += cipher.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Serves at the port in args[0], 8080 by default, until the process is stopped. */
    public static void main(String[] args) throws IOException {
        ActivationServer server = new ActivationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        String base = "http://127.0.0.1:" + server.getPort();
        System.out.println("Activation server stand-in listening on " + base + " (POST /otp/activation)");
        System.out.println("Get a QR: curl '" + base + "/qr?channel=MODERN&cif=123&ttl=600'");
    }
}
