/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package javafx.async;

import com.sun.javafx.runtime.location.Location;
import com.sun.javafx.runtime.location.LongVariable;
import com.sun.javafx.runtime.location.ObjectVariable;

import javafx.lang.FX;

/**
 * A task with the variables progress, maxProgress and stopped in slots 0 to 2. start() runs
 * create()'s RunnableFuture on a worker thread; when it returns or throws, the task is marked done
 * on the application thread, after the actions it deferred, and join() gives its failure.
 */
public abstract class JavaTaskBase {
    private volatile long $progress = 0L;
    private volatile long $maxProgress = 0L;
    private volatile boolean $stopped = false;
    private int VFLGS$base = 0;
    private boolean done = false;
    private Exception causeOfFailure = null;

    public JavaTaskBase(boolean dummy) {
    }

    public static int VCNT$() {
        return 3;
    }

    public int count$() {
        return VCNT$();
    }

    protected abstract RunnableFuture create();

    public boolean isInitialized$(int varNum$) {
        return (VFLGS$base & 1 << varNum$) != 0;
    }

    /**
     * The base variables keep their initial values; they are only marked as initialized.
     */
    public void applyDefaults$(int varNum$) {
        VFLGS$base |= 1 << varNum$;
    }

    public void applyDefaults$() {
        for (int varNum$ = 0; varNum$ < count$(); varNum$++) {
            applyDefaults$(varNum$);
        }
    }

    public Location loc$(int varNum$) {
        switch (varNum$) {
            case 0:
                return LongVariable.make($progress);
            case 1:
                return LongVariable.make($maxProgress);
            default:
                return ObjectVariable.make($stopped);
        }
    }

    public void addTriggers$() {
    }

    public void complete$() {
    }

    public long get$progress() {
        return $progress;
    }

    public long set$progress(long varNewValue$) {
        VFLGS$base |= 1;
        return $progress = varNewValue$;
    }

    public long get$maxProgress() {
        return $maxProgress;
    }

    public long set$maxProgress(long varNewValue$) {
        VFLGS$base |= 2;
        return $maxProgress = varNewValue$;
    }

    public boolean get$stopped() {
        return $stopped;
    }

    public boolean set$stopped(boolean varNewValue$) {
        VFLGS$base |= 4;
        return $stopped = varNewValue$;
    }

    public void start() {
        final RunnableFuture future = create();
        Thread worker = new Thread(() -> {
            Exception failure = null;
            try {
                future.run();
            } catch (Exception e) {
                failure = e;
            }
            final Exception kept = failure;
            FX.deferAction(() -> {
                finish(kept);
                return null;
            });
        }, "task");
        worker.setDaemon(true);
        worker.start();
    }

    public void stop() {
        set$stopped(true);
    }

    private synchronized void finish(Exception failure) {
        causeOfFailure = failure;
        done = true;
        notifyAll();
    }

    /**
     * Waits until the task is done and returns the exception it failed with, or null.
     */
    public synchronized Exception join() throws InterruptedException {
        while (!done) {
            wait();
        }
        return causeOfFailure;
    }
}
