/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package com.sun.javafx.runtime.location;

public final class IntVariable implements Location {
    public final int value;

    private IntVariable(int value) {
        this.value = value;
    }

    public static IntVariable make(int value) {
        return new IntVariable(value);
    }
}
