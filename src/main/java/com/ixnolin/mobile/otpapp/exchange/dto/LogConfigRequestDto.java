/*
 * Request body that adds an app name and a version to RequestDto's fields, with plain accessors.
 */
package com.ixnolin.mobile.otpapp.exchange.dto;

@SuppressWarnings("WeakerAccess")
public class LogConfigRequestDto extends RequestDto {

    public int version;

    public String appName;

    public String getAppName() {
        return appName;
    }

    public int getVersion() {
        return version;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints both fields, then appends RequestDto's own toString after the closing brace.
        return "LogConfigRequestDto{" +
                "version=" + version +
                ", appName=" + appName +
                "} " + super.toString();
    }
}
