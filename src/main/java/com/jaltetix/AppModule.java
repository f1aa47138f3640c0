/*
 * Supplies AppComponent's objects from the context given at construction. JAppSettings is
 * @Singleton, so there is one per component. IabHelper has no scope, so each request builds a new
 * helper with the base64 string resource.
 */
package com.jaltetix;

import android.content.Context;

import com.jaltetix.manager.JAppSettings;
import com.jaltetix.utils.billing.IabHelper;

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

    @Provides
    IabHelper provideIabHelper() {
        return new IabHelper(mContext, mContext.getString(R.string.base64));
    }
}
