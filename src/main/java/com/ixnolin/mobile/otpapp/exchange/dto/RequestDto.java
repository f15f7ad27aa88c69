/*
 * Holds the device fields shared by every request: operating system, app version and bank name.
 * RequestFactory fills them for both request types. toString prints them unmasked, and
 * OtpActivationRequestDto appends that output to its own.
 */
package com.ixnolin.mobile.otpapp.exchange.dto;

public class RequestDto {
    public String mobileOS;

    public String mobileVesion;

    public String bankName;

    public String getBankName() {
        return bankName;
    }

    public String getMobileOS() {
        return mobileOS;
    }

    public String getMobileVesion() {
        return mobileVesion;
    }

    public void setBankName(final String bankName) {
        this.bankName = bankName;
    }

    public void setMobileOS(final String mobileOS) {
        this.mobileOS = mobileOS;
    }

    public void setMobileVesion(final String mobileVesion) {
        this.mobileVesion = mobileVesion;
    }

    @Override
    public String toString() {
        return "RequestDto{" +
                "mobileOS=" + mobileOS +
                ", mobileVesion=" + mobileVesion +
                ", bankName=" + bankName +
                '}';
    }
}
