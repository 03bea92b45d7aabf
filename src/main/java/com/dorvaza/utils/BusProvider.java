package com.dorvaza.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus, shared by the player and the song lists.
 */
public class BusProvider {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
