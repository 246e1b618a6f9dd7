/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package com.sun.javafx.functions;

public interface Function1<R, A1> {
    R invoke(A1 a1);
}
