package com.ixnolin.mobile.otpapp.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    public static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * @return the context configured for the stored language; with none stored, the device's
     * language stands and the context is returned as it is
     */
    public static Context onAttach(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, null);
        if (language == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
