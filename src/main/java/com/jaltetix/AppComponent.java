package com.jaltetix;

import com.jaltetix.activity.FragmentChangeActivity;
import com.jaltetix.manager.JAppSettings;
import com.jaltetix.utils.billing.IabHelper;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app-wide objects, built once in JaltetixApplication.onCreate.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    JAppSettings getJAppSettings();

    /** A new billing helper on each call: a helper is set up only once. */
    IabHelper getIabHelper();

    void inject(FragmentChangeActivity activity);
}
