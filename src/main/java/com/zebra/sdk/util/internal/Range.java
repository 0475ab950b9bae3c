package com.zebra.sdk.util.internal;

/**
 * An inclusive range of integers, for example the number of positional arguments a command
 * accepts.
 */
public class Range {
    private final int min;
    private final int max;

    /**
     * Creates a range from <code>min</code> to <code>max</code>, both included.
     *
     * @param min the smallest value in the range
     * @param max the largest value in the range
     */
    public Range(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Tells whether a value lies in the range.
     *
     * @param value the value to check
     * @return true if <code>min &lt;= value &lt;= max</code>
     */
    public boolean containsInt(int value) {
        return value >= min && value <= max;
    }
}
