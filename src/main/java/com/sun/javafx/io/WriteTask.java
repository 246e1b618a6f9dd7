package com.sun.javafx.io;

import com.sun.javafx.functions.Function0;
import com.sun.javafx.functions.Function1;
import com.sun.javafx.runtime.FXObject;
import com.sun.javafx.runtime.annotation.Protected;
import com.sun.javafx.runtime.annotation.Public;
import com.sun.javafx.runtime.annotation.PublicInitable;
import com.sun.javafx.runtime.annotation.ScriptPrivate;
import com.sun.javafx.runtime.annotation.SourceName;
import com.sun.javafx.runtime.location.IntVariable;
import com.sun.javafx.runtime.location.Location;
import com.sun.javafx.runtime.location.LongVariable;
import com.sun.javafx.runtime.location.ObjectVariable;

import java.io.OutputStream;

import javafx.async.JavaTaskBase;
import javafx.async.RunnableFuture;
import javafx.lang.FX;

/**
 * A {@code WriteTask} is used to write into an {@code OutputStream} in ayncronous manner using JavaFX script triggers or listeners.
 * Each new block of data being written is requested by the invocation of the mandatory {@code provideBytesToWrite} callback.<br>
 * A {@code WriteTask} can be destroyed before the action is completed calling {@code stop}.
 */
@Public
public class WriteTask extends JavaTaskBase implements FXObject, WriteTaskExternal {
    /**
     * -1 marks the counts as not yet computed; the offsets below are placeholders until VCNT$()
     * replaces them with values relative to the superclass count.
     */
    public static int VCNT$ = -1;
    public static int VOFF$provideBytesToWrite = 0;
    public static int VOFF$blockSize = 1;
    public static int VOFF$outputStream = 2;
    public static int VOFF$timeout = 3;
    /**
     * Bit flags recording which variables were explicitly set: bit 0 provideBytesToWrite, bit 1
     * blockSize, bit 2 outputStream, bit 3 timeout.
     */
    int VFLGS$0 = 0;

    /**
     * Will be called when a new block of data is requested to be written.  The function should fill the buffer passed to it
     * with the new block of data to be written and return the number of bytes filled into the buffer.
     * A return value below 1 means no more data should be written.
     * This function will be called on a free thread so it can do synchronous operations without starving
     * the UI thread.
     */
    @PublicInitable
    @ScriptPrivate
    @SourceName("provideBytesToWrite")
    public Function1<? extends Integer, ? super byte[]> $provideBytesToWrite = null;

    /**
     * Defines the amount of bytes that the provideBytesToWrite will have to pass back from the input stream at once.
     * Default value is 4096.
     */
    @PublicInitable
    @ScriptPrivate
    @SourceName("blockSize")
    public int $blockSize = 0;

    /**
     * the output stream to write into.
     */
    @PublicInitable
    @ScriptPrivate
    @SourceName("outputStream")
    public OutputStream $outputStream = null;

    /**
     * Defines the amount of time that the {@code WriteTask} waits for the function {@code provideBytesToWrite} to return something to write.
     * Default value is 10 seconds. {@code WriteTask} raises an IOException when {@code provideBytesToWrite} does not return anything to write
     */
    @PublicInitable
    @ScriptPrivate
    @SourceName("timeout")
    public long $timeout = 0L;

    @Protected
    public RunnableFuture create() {
        // The stream, block size and timeout are read once here, so changing them after the task
        // is created does not affect a running writer. This object is passed as the callback
        // target for data requests, stop checks and progress.
        return new WriteTaskImpl(this, get$outputStream(), get$blockSize(), get$timeout());
    }

    /**
     * When writing into an outputStream using {@code ForgroundPolicy.ALWAYS} and {@code ExecutionMode.ASYNCHRONOUS} it is necessary to provide the number of byte which has been successfully
     * written in order to get properly notified about write progress
     */
    @Public
    public void bytesWereWritten(final int bytesWritten) {
        // The progress update is deferred to the JavaFX event thread. When maxProgress is -1 the
        // progress value is left unchanged.
        FX.deferAction(new Function0<Void>() {
            public Void invoke() {
                if (-1L != WriteTask.this.get$maxProgress()) {
                    WriteTask.this.set$progress(WriteTask.this.get$progress() + bytesWritten);
                }
                return null;
            }
        });
    }

    @Public
    public boolean isStopped() {
        return get$stopped();
    }

    @Public
    public int askForBytesToWrite(byte[] buffer) {
        // A missing callback yields 0, which the writer loop treats as the end of data.
        return get$provideBytesToWrite() != null ? get$provideBytesToWrite().invoke(buffer) : 0;
    }

    /**
     * Offsets are computed lazily and placed after the superclass variables. For example, if
     * JavaTaskBase.VCNT$() returns 10, VCNT$ becomes 14 and the four variables take offsets 10 to
     * 13 in declaration order.
     */
    public static int VCNT$() {
        if (VCNT$ == -1) {
            VCNT$ = JavaTaskBase.VCNT$() + 4;
            VOFF$provideBytesToWrite = VCNT$ - 4;
            VOFF$blockSize = VCNT$ - 3;
            VOFF$outputStream = VCNT$ - 2;
            VOFF$timeout = VCNT$ - 1;
        }
        return VCNT$;
    }

    public int count$() {
        return VCNT$();
    }

    @PublicInitable
    @ScriptPrivate
    public Function1<? extends Integer, ? super byte[]> get$provideBytesToWrite() {
        return $provideBytesToWrite;
    }

    @PublicInitable
    @ScriptPrivate
    public Function1<? extends Integer, ? super byte[]> set$provideBytesToWrite(Function1<? extends Integer, ? super byte[]> varNewValue$) {
        $provideBytesToWrite = varNewValue$;
        // Marks provideBytesToWrite as set, so applyDefaults$ will not overwrite it.
        VFLGS$0 |= 1;
        return $provideBytesToWrite;
    }

    @PublicInitable
    @ScriptPrivate
    public ObjectVariable<Function1<? extends Integer, ? super byte[]>> loc$provideBytesToWrite() {
        return ObjectVariable.make($provideBytesToWrite);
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
        // Marks blockSize as set, so the 4096 default is not applied.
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
    public OutputStream get$outputStream() {
        return $outputStream;
    }

    @PublicInitable
    @ScriptPrivate
    public OutputStream set$outputStream(OutputStream varNewValue$) {
        $outputStream = varNewValue$;
        // Marks outputStream as set, so applyDefaults$ leaves it alone.
        VFLGS$0 |= 4;
        return $outputStream;
    }

    @PublicInitable
    @ScriptPrivate
    public ObjectVariable<OutputStream> loc$outputStream() {
        return ObjectVariable.make($outputStream);
    }

    @PublicInitable
    @ScriptPrivate
    public long get$timeout() {
        return $timeout;
    }

    @PublicInitable
    @ScriptPrivate
    public long set$timeout(long varNewValue$) {
        $timeout = varNewValue$;
        // Marks timeout as set, so the 10000 ms default is not applied.
        VFLGS$0 |= 8;
        return $timeout;
    }

    @PublicInitable
    @ScriptPrivate
    public LongVariable loc$timeout() {
        return LongVariable.make($timeout);
    }

    @Override
    public boolean isInitialized$(int varNum$) {
        // Converts the global variable number to an index local to this class; a negative result
        // belongs to a superclass. For example, with VCNT$ 14, varNum$ 12 gives local index 2,
        // which is outputStream.
        int varLocalNum$ = varNum$ - (VCNT$ - 4);
        if (varLocalNum$ < 0) {
            return super.isInitialized$(varNum$);
        }
        // Masking keeps the bit index within the 32 bits of the single flag word. This class uses
        // only bits 0 to 3.
        int varBit$ = varLocalNum$ & 0x1f;
        int varWord$ = VFLGS$0;
        return (varWord$ & 1 << varBit$) != 0;
    }

    @Override
    public void applyDefaults$(int varNum$) {
        // Offsets -4 to -1 from VCNT$ are this class's four variables in declaration order;
        // anything else is delegated upward.
        switch (varNum$ - VCNT$) {
            case -4:
                if ((VFLGS$0 & 1) == 0) {
                    // There is no default other than the current value, so it is re-set only to
                    // mark the variable as initialized.
                    set$provideBytesToWrite($provideBytesToWrite);
                }
                return;
            case -3:
                if ((VFLGS$0 & 2) == 0) {
                    // The default block size is 4096 bytes per callback.
                    set$blockSize(4096);
                }
                return;
            case -2:
                if ((VFLGS$0 & 4) == 0) {
                    // As with provideBytesToWrite, the current value is kept and only the
                    // initialized flag changes.
                    set$outputStream($outputStream);
                }
                return;
            case -1:
                if ((VFLGS$0 & 8) == 0) {
                    // The default timeout is 10000 milliseconds, i.e. 10 seconds.
                    set$timeout(10000L);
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
            case -4:
                return loc$provideBytesToWrite();
            case -3:
                return loc$blockSize();
            case -2:
                return loc$outputStream();
            case -1:
                return loc$timeout();
            default:
                return super.loc$(varNum$);
        }
    }

    public void initialize$() {
        // Triggers are registered before defaults are applied, and completion runs last, once
        // every variable has a value.
        addTriggers$();
        applyDefaults$();
        complete$();
    }

    public WriteTask() {
        // Builds the object without initializing it, then applies defaults immediately.
        this(false);
        initialize$();
    }

    /**
     * Does not call initialize$; whoever uses this constructor must call it after setting values.
     */
    public WriteTask(boolean dummy) {
        super(dummy);
    }
}
