/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package com.sun.javafx.runtime.location;

public interface Location {
}
