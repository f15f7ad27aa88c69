/*
 * Names the channel a QR code targets; each value selects its own set of help pages.
 */
package com.ixnolin.mobile.otpapp.exchange.dto;

@SuppressWarnings("WeakerAccess")
public enum ChannelNameInAAServer {
    MODERN,
    CARD,
    CARD_SECOND}
