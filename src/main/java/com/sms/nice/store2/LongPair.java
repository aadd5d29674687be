package com.sms.nice.store2;

/**
 * A pair of long values.
 */
public class LongPair {

    private final long first;
    private final long second;

    public LongPair(final long f, final long s) {
        this.first = f;
        this.second = s;
    }

    /**
     * Get the value of first
     * 
     * @return the first
     */
    public long getFirst() {
        return first;
    }

    /**
     * Get the value of second
     * 
     * @return the second
     */
    public long getSecond() {
        return second;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;

        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (obj instanceof LongPair) {
                LongPair pair = (LongPair) obj;
                // Two pairs are equal only when both longs match in the same order, so 1/2 and 2/1
                // are not equal.
                result = (first == pair.first) && (second == pair.second);
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // The output is the two values joined by a slash, for example first 3 and second 7 give
        // "3/7".
        return first + "/" + second;
    }

}
