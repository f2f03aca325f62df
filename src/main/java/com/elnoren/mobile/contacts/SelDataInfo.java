package com.elnoren.mobile.contacts;

import java.util.ArrayList;

/**
 * All items of a SelPersonInfo in one list, in the order the receiver field shows them.
 */
public class SelDataInfo extends ArrayList<Object> {
}
