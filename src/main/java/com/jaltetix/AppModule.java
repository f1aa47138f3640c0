package com.jaltetix;

import android.content.Context;

import com.jaltetix.manager.JAppSettings;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    private final Context mContext;

    public AppModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    JAppSettings provideJAppSettings() {
        return new JAppSettings(mContext);
    }
}
