/*
 * Builds the request objects the app sends: an activation request that combines scanned QR data, a
 * public key and an encrypted JSON payload, and a simpler log-configuration request. Both methods
 * fill the shared RequestDto fields in the same way. If the app version or bank name cannot be
 * read, they fall back to the text "error", so a failed lookup never stops the request from being
 * built.
 */
package com.ixnolin.mobile.otpapp.exchange;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.JsonWriter;

import com.ixnolin.mobile.otpapp.App;
import com.ixnolin.mobile.otpapp.R;
import com.ixnolin.mobile.otpapp.cryptography.ECC;
import com.ixnolin.mobile.otpapp.exchange.dto.LogConfigRequestDto;
import com.ixnolin.mobile.otpapp.exchange.dto.OtpActivationRequestDto;
import com.ixnolin.mobile.otpapp.exchange.dto.QrDto;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class RequestFactory {

    public static final Logger logger = LoggerFactory.getLogger(RequestFactory.class);

    public static OtpActivationRequestDto createActivationRequest(@NonNull final Context context, final QrDto qrDto, final String verificationCode, final String pin) throws IOException {
        // Obtained first because both the public key below and the encryption of the cipher
        // message at the end come from this same instance.
        final ECC ecc = ECC.getCurrent(context);

        OtpActivationRequestDto dto = new OtpActivationRequestDto();

        dto.setPublicKey(ecc.getClientPublicKey());
        dto.setCif(qrDto.getCif());
        dto.setQrGenerationDate(qrDto.getTokenGeneratedTime());
        // The request format version is the fixed constant of OtpActivationRequestDto, not the
        // version carried in the QR data.
        dto.setVersion(OtpActivationRequestDto.CURRENT_VERSION);
        dto.setChannelNameInAAServer(qrDto.getChannelNameInAAServer());

        // Any Throwable, including a missing package entry, is caught so the request is still
        // built, with "error" as the version.
        try {
            String mobileVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            logger.info("Application Version = '{}'", mobileVersion);

            dto.setMobileVesion(mobileVersion);
        } catch (Throwable t) {
            dto.setMobileVesion("error");
            logger.warn("cannot set application version", t);
        }

        // Same fallback as the version lookup: the bank name comes from a string resource, and any
        // failure stores "error".
        try {
            String bankName = App.getInstance().getResourceFromId(R.string.usrConfig_appInfo_bank);
            logger.info("BankName = '{}'", bankName);

            dto.setBankName(bankName);
        } catch (Throwable t) {
            dto.setBankName("error");
            logger.warn("cannot set Bank Name", t);
        }

        dto.setMobileOS("Android");

        /* set cipherMessage */ {
            // The token, verification code and pin are packed into one JSON object, e.g.
            // {"token":"t1","verificationCode":"482","pin":"9999"}. Only the encrypted form of
            // that text is stored in the dto, and the debug line logs just the lengths.
            final String token = qrDto.getToken();
            StringWriter bufferWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(bufferWriter);

            logger.debug("Creating CipherMessage with token (size = {}) and verificationCode (size = {})", token.length(), verificationCode.length());

            jsonWriter.beginObject();
            jsonWriter.name("token").value(token);
            jsonWriter.name("verificationCode").value(verificationCode);
            jsonWriter.name("pin").value(pin);

            jsonWriter.endObject();
            // Closing finishes the JSON document before the buffer is read for encryption.
            jsonWriter.close();

            dto.setCipherMessage(ecc.encryptSymmetric(bufferWriter.toString()));
        }

        // The dto's toString masks cif, publicKey and cipherMessage, so this line logs only the
        // remaining fields.
        logger.info("The OtpActivationRequestDto is created for sending to MessageBank: '{}'", dto);
        return dto;
    }

    public static LogConfigRequestDto createLogConfigRequest(@NonNull final Context context) {
        LogConfigRequestDto dto = new LogConfigRequestDto();

        // The log-config request uses its own fixed version 1 and app name, and needs no key
        // material.
        dto.setVersion(1);
        dto.setAppName("otp-app");

        try {
            String mobileVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            logger.info("Application Version = '{}'", mobileVersion);

            dto.setMobileVesion(mobileVersion);
        } catch (Throwable t) {
            dto.setMobileVesion("error");
            logger.warn("cannot set application version", t);
        }

        try {
            String bankName = App.getInstance().getResourceFromId(R.string.usrConfig_appInfo_bank);
            logger.info("BankName = '{}'", bankName);

            dto.setBankName(bankName);
        } catch (Throwable t) {
            dto.setBankName("error");
            logger.warn("cannot set Bank Name", t);
        }

        dto.setMobileOS("Android");

        return dto;
    }
}
