/*
 * Immutable Otto message with one flag; SensorListenerIntentService posts false to switch location
 * updates off and true to switch them on.
 */
package com.zendanex.core.batteryconsumption.event;

public class LocationUpdateSwitchEvent {

    private final boolean switchOn;

    public LocationUpdateSwitchEvent(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }
}
