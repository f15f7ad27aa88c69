/*
 * Retrofit implements this interface: activate POSTs the request body to /otp/activation and
 * returns at once, handing the answer or failure to the callback.
 */
package com.ixnolin.mobile.otpapp.exchange;

import com.ixnolin.mobile.otpapp.exchange.dto.OtpActivationRequestDto;
import com.ixnolin.mobile.otpapp.exchange.dto.OtpActivationResponseDto;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The OTP service, at the address OtpSharedPref.getOtpServiceUrl gives.
 */
public interface OtpService {

    @POST("/otp/activation")
    void activate(@Body OtpActivationRequestDto request, Callback<OtpActivationResponseDto> callback);
}
