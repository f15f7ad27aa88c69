/*
 * Holds the data carried by an activation QR code as a Serializable object. RequestFactory copies
 * cif, tokenGeneratedTime and channelNameInAAServer from it into the activation request, and puts
 * token into the encrypted part. isValid decides whether the fields are usable, with full checks
 * only for the current version.
 */
package com.ixnolin.mobile.otpapp.exchange.dto;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class QrDto implements Serializable {

    // Only a QR whose version equals this value gets the field checks in isValid.
    public static final int CURRENT_VERSION = 3;

    public String cif;

    // used in OtpActivationRequestDto in cipherMessage part
    public String token;

    // used in OtpActivationRequestDto as qrGenerationDate
    public long tokenGeneratedTime;

    // Time to live. seconds
    public int tokenTimeToLiveSeconds;

    // For a current-version QR to pass isValid, both pinLength and verificationCodeLength must be
    // at least 1.
    public int pinLength;

    public int verificationCodeLength;

    public int version;

    public ChannelNameInAAServer channelNameInAAServer;

    public ChannelNameInAAServer getChannelNameInAAServer() {
        return channelNameInAAServer;
    }

    public String getCif() {
        return cif;
    }

    public int getPinLength() {
        return pinLength;
    }

    public String getToken() {
        return token;
    }

    public long getTokenGeneratedTime() {
        return tokenGeneratedTime;
    }

    public int getTokenTimeToLiveSeconds() {
        return tokenTimeToLiveSeconds;
    }

    public int getVerificationCodeLength() {
        return verificationCodeLength;
    }

    public int getVersion() {
        return version;
    }

    /**
     * @return false on all versions below 1; the current version also needs cif, token,
     * pinLength and verificationCodeLength to be set
     */
    public boolean isValid() {
        // Versions 0 and below fail at once. Versions 1, 2 and anything above 3 skip the field
        // checks and are accepted, e.g. version 2 with a null token returns true.
        if (version < 1)
            return false;

        // For version 3, cif and token must each be non-null and non-empty, and both lengths must
        // be positive, e.g. pinLength 0 returns false.
        if (CURRENT_VERSION == version) {
            if (cif == null || cif.length() < 1)
                return false;

            if (token == null || token.length() < 1)
                return false;

            if (pinLength < 1)
                return false;

            if (verificationCodeLength < 1)
                return false;
        }

        return true;
    }

    public void setChannelNameInAAServer(final ChannelNameInAAServer channelNameInAAServer) {
        this.channelNameInAAServer = channelNameInAAServer;
    }

    public void setCif(final String cif) {
        this.cif = cif;
    }

    public void setPinLength(final int pinLength) {
        this.pinLength = pinLength;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    // Takes a boxed Long and unboxes it into the primitive field, so passing null throws
    // NullPointerException.
    public void setTokenGeneratedTime(final Long tokenGeneratedTime) {
        this.tokenGeneratedTime = tokenGeneratedTime;
    }

    public void setTokenTimeToLiveSeconds(final int tokenTimeToLiveSeconds) {
        this.tokenTimeToLiveSeconds = tokenTimeToLiveSeconds;
    }

    public void setVerificationCodeLength(final int verificationCodeLength) {
        this.verificationCodeLength = verificationCodeLength;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "QrDto{" +
                "version=" + version +
                ", cif='" + cif + '\'' +
                ", token='" + token + '\'' +
                ", tokenGeneratedTime=" + tokenGeneratedTime +
                ", pinLength=" + pinLength +
                ", verificationCodeLength=" + verificationCodeLength +
                ", tokenTimeToLiveSeconds=" + tokenTimeToLiveSeconds +
                ", channelNameInAAServer=" + channelNameInAAServer +
                '}';
    }
}
