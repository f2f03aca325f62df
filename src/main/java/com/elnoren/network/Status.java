/*
 * The four states that both resource types report, from IDLE through ERROR.
 */
package com.elnoren.network;

public enum Status {
    IDLE, LOADING, SUCCESS, ERROR
}
