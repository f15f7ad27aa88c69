package com.ixnolin.mobile.otpapp;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.ixnolin.mobile.otpapp.utils.LocaleHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context base) {
        // As in App: the locale first, then Calligraphy wraps the localized context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(LocaleHelper.onAttach(base)));
    }
}
