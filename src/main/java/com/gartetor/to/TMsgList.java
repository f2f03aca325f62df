package com.gartetor.to;

import java.util.List;

/**
 * A TMsg whose "msg" is a list of items: {"result": 1, "msg": [...], "errorMsg": ...}.
 */
public class TMsgList<T> extends TMsg<List<T>> {
}
