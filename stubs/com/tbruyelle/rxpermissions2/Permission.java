package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' result of one permission: a is the name, b whether it is granted.
 */
public class Permission {
    public final String a;
    public final boolean b;

    public Permission(String name, boolean granted) {
        a = name;
        b = granted;
    }
}
