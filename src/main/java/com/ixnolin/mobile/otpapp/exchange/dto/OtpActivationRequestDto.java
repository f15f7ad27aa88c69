/*
 * Holds the activation request fields on top of the shared device fields of RequestDto.
 * RequestFactory fills it, taking cif, qrGenerationDate and the channel from a QrDto, and the
 * public key and cipher message from the ECC instance.
 */
package com.ixnolin.mobile.otpapp.exchange.dto;

@SuppressWarnings("WeakerAccess")
public class OtpActivationRequestDto extends RequestDto {

    /**
     * Written into every activation request by RequestFactory as the version field.
     */
    public static final int CURRENT_VERSION = 2;

    public String cif;

    public String publicKey;

    public String cipherMessage;

    public int version;

    /**
     * Copied unchanged from QrDto.tokenGeneratedTime.
     */
    public long qrGenerationDate;

    public ChannelNameInAAServer channelNameInAAServer;

    public ChannelNameInAAServer getChannelNameInAAServer() {
        return channelNameInAAServer;
    }

    public String getCif() {
        return cif;
    }

    public String getCipherMessage() {
        return cipherMessage;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public long getQrGenerationDate() {
        return qrGenerationDate;
    }

    public int getVersion() {
        return version;
    }

    public void setChannelNameInAAServer(final ChannelNameInAAServer channelNameInAAServer) {
        this.channelNameInAAServer = channelNameInAAServer;
    }

    public void setCif(final String cif) {
        this.cif = cif;
    }

    public void setCipherMessage(final String cipherMessage) {
        this.cipherMessage = cipherMessage;
    }

    public void setPublicKey(final String publicKey) {
        this.publicKey = publicKey;
    }

    public void setQrGenerationDate(final long qrGenerationDate) {
        this.qrGenerationDate = qrGenerationDate;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Non-null cif, publicKey and cipherMessage print as "***" and null ones as null, so these
        // values never appear in the output. The RequestDto fields follow via super.toString().
        return "OtpActivationRequestDto{" +
                '\n' +
                ", cif=" + (cif == null ? null : "***") + '\n' +
                ", publicKey='" + (publicKey == null ? null : "***") + '\'' + '\n' +
                ", cipherMessage=" + (cipherMessage == null ? null : "***") +
                ", version=" + version +
                ", qrGenerationDate=" + qrGenerationDate +
                ", channelNameInAAServer='" + channelNameInAAServer + '\'' +
                "} " + super.toString();
    }
}
