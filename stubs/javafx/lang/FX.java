/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package javafx.lang;

import com.sun.javafx.functions.Function0;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FX {
    /**
     * The one application thread: deferred actions run on it in the order they were deferred.
     */
    private static final ExecutorService APPLICATION_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "application");
        thread.setDaemon(true);
        return thread;
    });

    private FX() {
    }

    public static void deferAction(Function0<Void> action) {
        APPLICATION_THREAD.execute(action::invoke);
    }
}
