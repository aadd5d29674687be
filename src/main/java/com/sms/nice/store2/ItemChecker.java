package com.sms.nice.store2;

/**
 * Tells which item ids an ItemStore leaves out of its comparison: every id that is not one of
 * the store's indices.
 */
final class ItemChecker {

    private ItemChecker() {
    }

    /**
     * False only when the id equals one of ItemStore's indices.
     */
    static boolean isIgnored(final short id) {
        for (int index : ItemStore.getIndices()) {
            if (index == id) {
                return false;
            }
        }
        return true;
    }
}
