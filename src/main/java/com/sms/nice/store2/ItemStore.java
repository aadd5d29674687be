/*
 * Keeps StoredItem objects in a map keyed by each item's short id and stamps every added item with
 * the store's fixed capacity. equals compares two stores by capacity and size, then checks each of
 * the other store's items against the item with the same id here. Items whose id
 * ItemChecker.isIgnored reports are skipped in that check.
 */
package com.sms.nice.store2;

import java.util.HashMap;
import java.util.Map;

class ItemStore {

    /**
     * The same array instance is returned by every call to getIndices.
     */
    private static final int[] INDICES = new int[] {0, 1, 2, 3, 4};

    private final Map<Short, StoredItem> items = new HashMap<Short, StoredItem>();

    private int counter = 0;

    private final int capacity;

    ItemStore(final int capacity) {
        this.capacity = capacity;
    }

    protected static int[] getIndices() {
        return INDICES;
    }

    /**
     * Copies the values into a new array, in HashMap iteration order.
     */
    protected StoredItem[] getItems() {
        return items.values().toArray(new StoredItem[items.size()]);
    }

    protected int getCapacity() {
        return capacity;
    }

    protected StoredItem getItem(final short index) {
        return items.get(index);
    }

    protected StoredItem addItem(final StoredItem item) {
        item.setCapacity(capacity);
        // Puts the item under its id; an existing item with the same id is replaced and returned,
        // otherwise null is returned.
        return items.put(item.getId(), item);
    }

    protected int size() {
        return items.size();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof ItemStore) {

            ItemStore is = (ItemStore) obj;
            // Size counts all items, including ignored ones, even though the loop below skips
            // them.
            if (is.getCapacity() != capacity || is.size() != size()) {
                return false;
            }

            for (final StoredItem item : is.getItems()) {
                if (ItemChecker.isIgnored(item.getId())) {
                    continue;
                }

                // If this store has no item with that id, item.equals receives null.
                if (!item.equals(this.items.get(item.getId()))) {
                    return false;
                }

            }

            return true;

        }

        return false;

    }

}
