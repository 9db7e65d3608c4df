/*
 * Builds the event name and payload keys shared by the in-app module and its script side.
 * ON_MESSAGE joins the module's class name with "onMessage", giving
 * "StremioServerInAppModuleonMessage".
 */
package com.ralteno.server;

final class StremioServerInAppEvents {
    private static final String EVENT_NAME_PREFIX = StremioServerInAppModule.class.getSimpleName();

    static final String ON_MESSAGE = getFullEventName("onMessage");
    static final String ON_MESSAGE_CHANNEL_PROP = "channel";
    static final String ON_MESSAGE_MESSAGE_PROP = "message";

    private static String getFullEventName(String eventName) {
        return EVENT_NAME_PREFIX + eventName;
    }
}
