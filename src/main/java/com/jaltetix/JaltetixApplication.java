package com.jaltetix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.jaltetix.contentLoader.ContentLoader;
import com.jaltetix.utils.NetworkUtils;

/**
 * The application: holds the app context and the orientation the pages are laid out in, and
 * starts what the rest of the app relies on.
 */
public class JaltetixApplication extends Application {

    private static Context sContext;
    private static AppComponent sAppComponent;
    private static int sPageOrientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sPageOrientation = getResources().getConfiguration().orientation;
        sAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        NetworkUtils.init(this);
        ContentLoader.initialize(this);
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    public static Context getContext() {
        return sContext;
    }

    public static AppComponent getAppComponent() {
        return sAppComponent;
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, as the last activity started. */
    public static int getPageOrientation() {
        return sPageOrientation;
    }

    public static void setPageOrientation(int orientation) {
        sPageOrientation = orientation;
    }

    public static boolean isOrientationPortrait() {
        return sPageOrientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
