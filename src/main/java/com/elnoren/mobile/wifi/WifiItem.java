package com.elnoren.mobile.wifi;

/**
 * A Wi-Fi network for punching in: its name (SSID) and MAC address (BSSID).
 */
public class WifiItem {

    /**
     * The server's id for this network, sent as wifiId when punching.
     */
    private int id;
    private String wifiName;
    private String wifiMac;

    public int getId() {
        return id;
    }

    /**
     * Matched ignoring case against the device's SSID before a punch.
     */
    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }
}
