/*
 * Sets up the application process. It wraps the base context with the saved locale and then
 * Calligraphy, and configures Logback from a bundled asset using a per-client log folder and a
 * saved log level. It then logs launch details, increments the launch counter and sets the default
 * font. Finally it clears the stored card, second-card and modern data when no PIN is saved or the
 * device is detected as rooted.
 */
package com.ixnolin.mobile.otpapp;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.ixnolin.mobile.otpapp.utils.IDGenerator;
import com.ixnolin.mobile.otpapp.utils.LocaleHelper;
import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;
import com.ixnolin.mobile.otpapp.utils.RootDetector;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class App extends Application {

    public static final String LOG_LEVEL_KEY = "LOG_LEVEL";
    public static final String LOG_PATH_KEY = "LOG_PATH";
    /**
     * Assigned in onCreate, so getInstance returns null before then.
     */
    public static App instance;
    public static Logger LOG;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The locale wrapper is applied first and Calligraphy wraps the result, so both affect the
        // final context.
        base = LocaleHelper.onAttach(base);
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    public void configLogger() {

        OtpSharedPref sharedPref = OtpSharedPref.getInstance(this);
        String clientID = sharedPref.getClientID();
        // A client ID is generated and saved only on the first run, so later launches write logs
        // to the same folder.
        if (clientID == null) {
            clientID = IDGenerator.generate(this);
            OtpSharedPref.getInstance().setClientID(clientID);
        }

        // Builds the log folder path as external storage root / saved log folder / clientID.
        String logFolderPath = Environment.getExternalStorageDirectory().toString() + "/" + OtpSharedPref.getInstance().getLogFolder() + "/" + clientID;

        // The path and log level are stored before the configuration is loaded, so they are
        // already in place when doConfigure runs.
        MDC.put(LOG_PATH_KEY, logFolderPath);

        System.getProperties().setProperty(LOG_LEVEL_KEY, OtpSharedPref.getInstance().getLogLevel());

        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Resetting drops any previous Logback setup before the asset configuration is applied.
        lc.reset();

        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(lc);
        // The stream is closed by try-with-resources. On a parse or read error the trace is only
        // printed, and the logger context stays in its reset state.
        try (InputStream config = this.getAssets().open("logback_config.xml")) {
            configurator.doConfigure(config);
        } catch (JoranException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getResourceFromId(int id) {
        return getResources().getString(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the work below, because the bank-name lookup at 398 goes through
        // App.getInstance().
        instance = this;

        configLogger();

        // LOG is null until this line, so nothing may log through it before onCreate reaches here.
        LOG = LoggerFactory.getLogger(App.class);

        String appName = getPackageName(), appVersion;

        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
            appVersion = "Not Found";
            LOG.warn("cannot set application version", ex);
        }

        // The logged count is the value before the increment. For example, a stored 4 is logged as
        // 4 and saved as 5.
        int launchCount = OtpSharedPref.getInstance(this).getLaunchCount();
        OtpSharedPref.getInstance(this).setLaunchCount(launchCount + 1);


        String bankName;
        try {
            bankName = App.getInstance().getResourceFromId(R.string.usrConfig_appInfo_bank);
        } catch (Throwable ex) {
            bankName = "Not Found";
            LOG.error("cannot set Bank Name", ex);
        }

        LOG.info("Application Launched for {} times; name:'{}' version:'{}' Bank Name='{}'", launchCount, appName, appVersion, bankName);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getBaseContext().getString(R.string.fontName))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        OtpSharedPref pref = OtpSharedPref.getInstance(this);

        String pinKey = pref.getPin();
        // A missing PIN or a rooted device wipes the stored activation data for all three
        // channels.
        if (pinKey == null || RootDetector.isDeviceRooted(this)) {
            resetApplication();
        }
    }

    /**
     * Clears only the card, second-card and modern data. The client ID, launch count and log
     * settings are left as they are.
     */
    public void resetApplication() {
        OtpSharedPref.getInstance().clearCardData();
        OtpSharedPref.getInstance().clearCardSecondData();
        OtpSharedPref.getInstance().clearModernData();
    }
}
