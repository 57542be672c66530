package com.facebook;

/**
 * Stand-in for the Facebook SDK's {@code LoggingBehavior}: the kinds of SDK logging the app turns
 * on in debug builds.
 */
public enum LoggingBehavior {
    REQUESTS,
    APP_EVENTS,
    GRAPH_API_DEBUG_INFO
}
