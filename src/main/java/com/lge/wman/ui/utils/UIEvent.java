/*
 * Declares UserOffCloudLink, an empty nested class whose type alone carries the event.
 */
package com.lge.wman.ui.utils;

public interface UIEvent {
    class UserOffCloudLink {
    }
}
