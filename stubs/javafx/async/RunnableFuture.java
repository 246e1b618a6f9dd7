/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package javafx.async;

public interface RunnableFuture {
    void run() throws Exception;
}
