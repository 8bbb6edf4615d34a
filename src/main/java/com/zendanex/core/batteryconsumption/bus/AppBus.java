/*
 * Gives every caller one shared Otto Bus, built once and wrapped in MainThreadBus.
 */
package com.zendanex.core.batteryconsumption.bus;

import com.squareup.otto.Bus;

public class AppBus {

    private static final Bus BUS = new MainThreadBus(new Bus());

    public static Bus getInstance() {
        return BUS;
    }


}
