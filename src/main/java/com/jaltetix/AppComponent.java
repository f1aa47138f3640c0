package com.jaltetix;

import com.jaltetix.manager.JAppSettings;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app-wide objects, built once in JaltetixApplication.onCreate.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    JAppSettings getJAppSettings();
}
