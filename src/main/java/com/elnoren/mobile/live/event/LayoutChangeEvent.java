package com.elnoren.mobile.live.event;

/**
 * The live view changed its size or position.
 */
public class LayoutChangeEvent {
}
