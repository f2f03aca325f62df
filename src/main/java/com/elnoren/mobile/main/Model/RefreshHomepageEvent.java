package com.elnoren.mobile.main.Model;

/**
 * EventBus event posted after the user's home unit changed: the home tab reloads the unit page.
 */
public class RefreshHomepageEvent {
}
