package com.elnoren.mobile.live.event;

/**
 * The viewer liked the live.
 */
public class PraiseEvent {
}
