package com.jaltetix.rx;

import android.view.View;
import android.view.ViewTreeObserver;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * The global layouts of a view as an Observable.
 */
public final class RxGlobalListener {

    private RxGlobalListener() {
    }

    /**
     * Each layout of the view's tree emits the OnGlobalLayoutListener that saw it; the listener
     * is added on subscribe and removed on unsubscribe.
     */
    public static Observable<Object> createFrom(final View view) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(this);
                        }
                    }
                };
                view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                    }
                });
            }
        });
    }
}
