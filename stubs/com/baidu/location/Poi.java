/*
 * Stand-in for the Baidu location SDK's Poi (the SDK is not served): a named place near a
 * BDLocation.
 */
package com.baidu.location;

public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
