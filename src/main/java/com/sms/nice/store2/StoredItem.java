package com.sms.nice.store2;

/**
 * One entry of an ItemStore, keyed by its short id. The store sets its capacity when the item is
 * added.
 */
public class StoredItem {

    private final short id;

    private int capacity;

    public StoredItem(final short id) {
        this.id = id;
    }

    public short getId() {
        return id;
    }

    public void setCapacity(final int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StoredItem)) {
            return false;
        }
        StoredItem other = (StoredItem) obj;
        // Capacity takes part in equality: the same id with another capacity is a different item.
        return id == other.id && capacity == other.capacity;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; id 2 with capacity 5 hashes to 67.
        return 31 * id + capacity;
    }
}
