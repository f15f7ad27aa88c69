/*
 * Robolectric test that the log configuration request built from the application context carries
 * version 1, the app name, the app version, the bank name from resources and Android as the OS.
 */
package com.ixnolin.mobile.otpapp.exchange;

import static org.junit.Assert.assertEquals;

import com.ixnolin.mobile.otpapp.R;
import com.ixnolin.mobile.otpapp.exchange.dto.LogConfigRequestDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    @Test
    public void logConfigRequestCarriesTheAppAndTheBank() {
        LogConfigRequestDto dto = RequestFactory.createLogConfigRequest(RuntimeEnvironment.getApplication());
        assertEquals(1, dto.getVersion());
        assertEquals("otp-app", dto.getAppName());
        // The expected app version is a fixed text here, so this line has to follow the app's
        // version.
        assertEquals("3.3.12", dto.getMobileVesion());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.usrConfig_appInfo_bank), dto.getBankName());
        assertEquals("Android", dto.getMobileOS());
    }
}
