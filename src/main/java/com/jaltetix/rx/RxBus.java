package com.jaltetix.rx;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: a handler gets each posted event of its type, on the poster's thread.
 * <p>
 * Handlers are registered without an owner; unRegisterAll(owner) drops those that belong to it:
 * the owner itself, or a lambda, method reference or inner class that holds the owner (as
 * {@code this::onEvent}, {@code e -> ...} inside an activity, or {@code new Action1() {...}} do).
 */
public final class RxBus {

    private static final RxBus sDefault = new RxBus();

    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());
    private final List<Registration> mRegistrations = new ArrayList<>();

    public static RxBus getDefault() {
        return sDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Subscription register(Class<T> eventType, Action1<T> action) {
        Subscription subscription = mBus.ofType(eventType).subscribe(action);
        synchronized (mRegistrations) {
            mRegistrations.add(new Registration(action, subscription));
        }
        return subscription;
    }

    public void unRegisterAll(Object owner) {
        synchronized (mRegistrations) {
            Iterator<Registration> iterator = mRegistrations.iterator();
            while (iterator.hasNext()) {
                Registration registration = iterator.next();
                if (registration.subscription.isUnsubscribed() || belongsTo(registration.action, owner)) {
                    registration.subscription.unsubscribe();
                    iterator.remove();
                }
            }
        }
    }

    private static boolean belongsTo(Object action, Object owner) {
        if (action == owner) {
            return true;
        }
        for (Class<?> type = action.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(action) == owner) {
                        return true;
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    // a field that cannot be read holds no owner we can see
                }
            }
        }
        return false;
    }

    private static final class Registration {
        final Object action;
        final Subscription subscription;

        Registration(Object action, Subscription subscription) {
            this.action = action;
            this.subscription = subscription;
        }
    }
}
