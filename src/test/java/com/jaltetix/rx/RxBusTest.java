/*
 * Checks that the default RxBus hands each posted event to the handlers registered for its class,
 * whatever form the handler takes, and that unRegisterAll removes one owner's handlers while
 * another owner's keep receiving. Each Owner records what its three handlers see in one list,
 * which is compared in posting order.
 */
package com.jaltetix.rx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

/** The screenshot exchange and the download pause rest on the bus. */
public class RxBusTest {

    /** Registers the way the activities do: a lambda, a method reference and an inner class. */
    static class Owner {
        final List<Object> received = new ArrayList<>();

        void register() {
            // The lambda records only the event's availability flag, so the lists show true and
            // false.
            RxBus.getDefault().register(RxEventsBox.NetworkStateEvent.class, e -> received.add(e.isAvailable()));
            RxBus.getDefault().register(RxEventsBox.PostUpdateEvent.class, this::onPostUpdate);
            RxBus.getDefault().register(RxEventsBox.ReceiverEvent.class, new Action1() {
                @Override
                public void call(Object o) {
                    received.add("receiver");
                }
            });
        }

        void onPostUpdate(RxEventsBox.PostUpdateEvent event) {
            received.add("update");
        }
    }

    @Test
    public void deliversByTypeAndUnregistersOneOwner() {
        Owner first = new Owner();
        Owner second = new Owner();
        first.register();
        second.register();

        RxBus.getDefault().post(new RxEventsBox.NetworkStateEvent(true));
        RxBus.getDefault().post(new RxEventsBox.PostUpdateEvent(() -> null));
        // No handler is registered for String, so both lists stay unchanged.
        RxBus.getDefault().post("no handler takes a String");
        assertEquals(Arrays.asList(true, "update"), first.received);
        assertEquals(Arrays.asList(true, "update"), second.received);

        // Only first's handlers go; second then receives both later events.
        RxBus.getDefault().unRegisterAll(first);
        RxBus.getDefault().post(new RxEventsBox.ReceiverEvent(bitmap -> { }));
        RxBus.getDefault().post(new RxEventsBox.NetworkStateEvent(false));
        assertEquals(Arrays.asList(true, "update"), first.received);
        assertEquals(Arrays.asList(true, "update", "receiver", false), second.received);

        // After second's removal the post adds nothing, so the list keeps four entries. The test
        // relies on getDefault returning the same bus on every call.
        RxBus.getDefault().unRegisterAll(second);
        RxBus.getDefault().post(new RxEventsBox.NetworkStateEvent(true));
        assertEquals(4, second.received.size());
    }
}
