/*
 * Reads an InputStream in blocks on a worker and delivers each block to the script's onRead
 * handler on the application thread, adding its size to progress. create hands the current
 * inputStream and blockSize to a ReadTaskImpl, which calls bytesWereRead for each block and polls
 * isStopped between reads. Each of the three script variables has getter, setter and location
 * accessors plus a set-flag bit in VFLGS$0, which applyDefaults$ and isInitialized$ read. VCNT$()
 * places their slot numbers after those of JavaTaskBase.
 */
package com.sun.javafx.io;

import com.sun.javafx.functions.Function0;
import com.sun.javafx.functions.Function2;
import com.sun.javafx.runtime.FXObject;
import com.sun.javafx.runtime.annotation.Protected;
import com.sun.javafx.runtime.annotation.Public;
import com.sun.javafx.runtime.annotation.PublicInitable;
import com.sun.javafx.runtime.annotation.ScriptPrivate;
import com.sun.javafx.runtime.annotation.SourceName;
import com.sun.javafx.runtime.location.IntVariable;
import com.sun.javafx.runtime.location.Location;
import com.sun.javafx.runtime.location.ObjectVariable;

import java.io.InputStream;

import javafx.async.JavaTaskBase;
import javafx.async.RunnableFuture;
import javafx.lang.FX;

@Public
public class ReadTask extends JavaTaskBase implements FXObject, ReadTaskExternal {
    /**
     * Holds -1 until VCNT$() computes the total slot count; the VOFF$ values below are replaced at
     * that point.
     */
    public static int VCNT$ = -1;
    public static int VOFF$onRead = 0;
    public static int VOFF$blockSize = 1;
    public static int VOFF$inputStream = 2;
    /**
     * Set flags, or-ed in by each setter: 1 for onRead, 2 for blockSize, 4 for inputStream.
     */
    int VFLGS$0 = 0;

    /**
     * onRead handler.  Called on the application thread when content is read.
     */
    @PublicInitable
    @ScriptPrivate
    @SourceName("onRead")
    public Function2<Void, ? super byte[], ? super Integer> $onRead = null;

    /**
     * blockSize is the maximum number of bytes to read from inputStream at a time.
     */
    @PublicInitable
    @ScriptPrivate
    @SourceName("blockSize")
    public int $blockSize = 0;

    /**
     * inputStream is the stream read by this ReadTask.
     */
    @PublicInitable
    @ScriptPrivate
    @SourceName("inputStream")
    public InputStream $inputStream = null;

    /**
     * The values are read when the worker is built, so changing inputStream or blockSize later
     * does not affect an existing ReadTaskImpl.
     */
    @Protected
    public RunnableFuture create() {
        return new ReadTaskImpl(this, get$inputStream(), get$blockSize());
    }

    /**
     * bytesWereRead notifies its receiver on the application thread
     * that bytesRead bytes were read from inputStream into buffer.
     */
    @Public
    public void bytesWereRead(final byte[] buffer, final int bytesRead) {
        // hand the bytes over on the application thread
        FX.deferAction(new Function0<Void>() {
            // Runs later on the application thread and reads onRead and maxProgress at that time,
            // not when the block was read.
            @com.sun.javafx.runtime.annotation.Package
            public void lambda() {
                // invoke the handler if anyone was interested enough to attach one
                if (ReadTask.this.get$onRead() != null) {
                    ReadTask.this.get$onRead().invoke(buffer, bytesRead);
                }
                // increment the progress on the read total
                if (-1L != ReadTask.this.get$maxProgress()) {
                    // Counted only when maxProgress is not -1; blocks of 4096, 4096 and 100 bytes
                    // add 8292.
                    ReadTask.this.set$progress(ReadTask.this.get$progress() + bytesRead);
                }
            }

            public Void invoke() {
                lambda();
                return null;
            }
        });
    }

    /**
     * is this task stopped?
     */
    @Public
    public boolean isStopped() {
        return get$stopped();
    }

    /**
     * Computed once: a base count of 10 gives a total of 13 and slots 10, 11 and 12 for onRead,
     * blockSize and inputStream.
     */
    public static int VCNT$() {
        if (VCNT$ == -1) {
            VCNT$ = JavaTaskBase.VCNT$() + 3;
            VOFF$onRead = VCNT$ - 3;
            VOFF$blockSize = VCNT$ - 2;
            VOFF$inputStream = VCNT$ - 1;
        }
        return VCNT$;
    }

    public int count$() {
        return VCNT$();
    }

    @PublicInitable
    @ScriptPrivate
    public Function2<Void, ? super byte[], ? super Integer> get$onRead() {
        return $onRead;
    }

    @PublicInitable
    @ScriptPrivate
    public Function2<Void, ? super byte[], ? super Integer> set$onRead(Function2<Void, ? super byte[], ? super Integer> varNewValue$) {
        $onRead = varNewValue$;
        VFLGS$0 |= 1;
        return $onRead;
    }

    @PublicInitable
    @ScriptPrivate
    public ObjectVariable<Function2<Void, ? super byte[], ? super Integer>> loc$onRead() {
        return ObjectVariable.make($onRead);
    }

    @PublicInitable
    @ScriptPrivate
    public int get$blockSize() {
        return $blockSize;
    }

    @PublicInitable
    @ScriptPrivate
    public int set$blockSize(int varNewValue$) {
        $blockSize = varNewValue$;
        VFLGS$0 |= 2;
        return $blockSize;
    }

    @PublicInitable
    @ScriptPrivate
    public IntVariable loc$blockSize() {
        return IntVariable.make($blockSize);
    }

    @PublicInitable
    @ScriptPrivate
    public InputStream get$inputStream() {
        return $inputStream;
    }

    @PublicInitable
    @ScriptPrivate
    public InputStream set$inputStream(InputStream varNewValue$) {
        $inputStream = varNewValue$;
        VFLGS$0 |= 4;
        return $inputStream;
    }

    @PublicInitable
    @ScriptPrivate
    public ObjectVariable<InputStream> loc$inputStream() {
        return ObjectVariable.make($inputStream);
    }

    /**
     * Turns a global slot into a local bit: with VCNT$ at 13, slot 11 gives local 1 and mask 2,
     * the blockSize flag, while lower slots go to the base class. Relies on the static VCNT$
     * already being computed by VCNT$().
     */
    @Override
    public boolean isInitialized$(int varNum$) {
        int varLocalNum$ = varNum$ - (VCNT$ - 3);
        if (varLocalNum$ < 0) {
            return super.isInitialized$(varNum$);
        }
        int varBit$ = varLocalNum$ & 0x1f;
        int varWord$ = VFLGS$0;
        return (varWord$ & 1 << varBit$) != 0;
    }

    @Override
    public void applyDefaults$(int varNum$) {
        // Offsets from the end of the range pick the variable. An unset onRead or inputStream is
        // re-assigned its own value just to raise its flag, an unset blockSize becomes 4096, and a
        // value already set is left untouched.
        switch (varNum$ - VCNT$) {
            case -3:
                if ((VFLGS$0 & 1) == 0) {
                    set$onRead($onRead);
                }
                return;
            case -2:
                if ((VFLGS$0 & 2) == 0) {
                    set$blockSize(4096);
                }
                return;
            case -1:
                if ((VFLGS$0 & 4) == 0) {
                    set$inputStream($inputStream);
                }
                return;
            default:
                super.applyDefaults$(varNum$);
                return;
        }
    }

    @Override
    public Location loc$(int varNum$) {
        switch (varNum$ - VCNT$) {
            case -3:
                return loc$onRead();
            case -2:
                return loc$blockSize();
            case -1:
                return loc$inputStream();
            default:
                return super.loc$(varNum$);
        }
    }

    /**
     * Triggers are installed before defaults are applied, and complete$ runs last.
     */
    public void initialize$() {
        addTriggers$();
        applyDefaults$();
        complete$();
    }

    public ReadTask() {
        this(false);
        initialize$();
    }

    /**
     * Skips initialize$, unlike the no-argument constructor.
     */
    public ReadTask(boolean dummy) {
        super(dummy);
    }
}
