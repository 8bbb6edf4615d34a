/*
 * Wraps another otto Bus so that events always reach subscribers on the main thread; subscribers
 * are registered on the wrapped bus, not on this one.
 */
package com.zendanex.core.batteryconsumption.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * An otto Bus that delivers on the main thread: what is posted from another thread is handed to
 * the wrapped bus through the main looper.
 */
public class MainThreadBus extends Bus {

    private final Bus bus;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadBus(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }

    @Override
    public void post(final Object event) {
        // On the main thread the event is delivered at once; from any other thread it is queued
        // and delivered after the main thread's current work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
