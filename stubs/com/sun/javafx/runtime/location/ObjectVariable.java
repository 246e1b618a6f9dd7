/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package com.sun.javafx.runtime.location;

public final class ObjectVariable<T> implements Location {
    public final T value;

    private ObjectVariable(T value) {
        this.value = value;
    }

    public static <T> ObjectVariable<T> make(T value) {
        return new ObjectVariable<T>(value);
    }
}
