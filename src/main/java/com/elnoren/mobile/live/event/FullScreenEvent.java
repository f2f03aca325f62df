package com.elnoren.mobile.live.event;

/**
 * The live view asks to switch between full screen and the page.
 */
public class FullScreenEvent {
}
