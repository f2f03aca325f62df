package com.elnoren.mobile.redpaper;

/**
 * A red packet given to a note, notice or live: who gave it and how much.
 */
public class RedPaper {

    private String name;
    /**
     * Kept as the text the server sends and shown as is.
     */
    private String money;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }
}
