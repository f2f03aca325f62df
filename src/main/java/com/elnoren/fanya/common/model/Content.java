package com.elnoren.fanya.common.model;

/**
 * One row of a student's course details: a label row (a detail's title with its right-hand text)
 * or a content row (one of the detail's subtitles, as the server sends them).
 */
public class Content {

    /** Row kinds by ordinal; subtitle rows from the server carry no itemType, so 0 is a content row. */
    public enum ItemType {
        /**
         * itemType holds these ordinals (ITEM_CONTENT 0, ITEM_LABEL 1). Reordering the constants
         * changes what stored rows mean.
         */
        ITEM_CONTENT, ITEM_LABEL
    }

    /**
     * An int, not the enum, so a row left unset is 0, which is ITEM_CONTENT.
     */
    private int itemType;
    private String left;
    private String right;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
