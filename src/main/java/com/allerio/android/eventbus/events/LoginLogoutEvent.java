package com.allerio.android.eventbus.events;

/**
 * Posted when the visitor logs in or out.
 */
public class LoginLogoutEvent {
}
