/*
 * A FutureTask that keeps its Runnable as a OneResourceTask, so the cast throws ClassCastException
 * for any other Runnable.
 */
package com.jaltetix.contentLoader;

import android.support.annotation.NonNull;

import java.util.concurrent.FutureTask;

class CustomFutureTask<V> extends FutureTask<V> {

    OneResourceTask mOneResourceTask;

    CustomFutureTask(@NonNull Runnable runnable, V result) {

        super(runnable, result);

        mOneResourceTask = (OneResourceTask) runnable;

    }

}
