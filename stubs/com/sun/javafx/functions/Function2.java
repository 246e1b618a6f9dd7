/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package com.sun.javafx.functions;

public interface Function2<R, A1, A2> {
    R invoke(A1 a1, A2 a2);
}
