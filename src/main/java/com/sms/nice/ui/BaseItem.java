package com.sms.nice.ui;

/**
 * An item shown in the smiley panel; emoji.data.Emojicon is one. It carries the text the item
 * inserts.
 */
public class BaseItem {
    /**
     * Set by subclasses; a bare BaseItem leaves it null.
     */
    protected String unicode;

    /**
     * Protected: only subclasses create items.
     */
    protected BaseItem() {
    }
}
