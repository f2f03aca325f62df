package com.elnoren.mobile.group;

/**
 * How the replies of a notice or topic (id, type 0 notice) are ordered: orders 1 newest first,
 * 0 oldest first.
 */
public class TopicReplyOrder {

    /**
     * id and type have no getters; only orders is read back.
     */
    private int id;
    private int type;
    private int orders;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
