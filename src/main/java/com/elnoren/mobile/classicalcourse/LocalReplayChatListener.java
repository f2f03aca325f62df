package com.elnoren.mobile.classicalcourse;

/**
 * Events of a downloaded replay: the same as an online one's.
 */
public class LocalReplayChatListener extends RemoteReplayChatListener {
}
