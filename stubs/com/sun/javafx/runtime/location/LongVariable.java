/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package com.sun.javafx.runtime.location;

public final class LongVariable implements Location {
    public final long value;

    private LongVariable(long value) {
        this.value = value;
    }

    public static LongVariable make(long value) {
        return new LongVariable(value);
    }
}
