/*
 * Drives ReadTask and WriteTask over in-memory streams. The tests check how blocks are handed
 * over, how progress is counted, and how a task ends when stopped or timed out. Each test calls
 * start and then join, which gives null on success and the failure otherwise, such as an
 * IOException on a timeout.
 */
package com.sun.javafx.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TaskTest {

    private static byte[] source(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast keeps the low 8 bits, so the values run 0 to 127, then -128 to -1, and
            // repeat, which makes a lost or reordered block show in the copy.
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    @Test
    void readTaskHandsEachBlockToOnRead() throws Exception {
        byte[] source = source(10000);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        List<Integer> blocks = new ArrayList<>();
        ReadTask task = new ReadTask();
        task.set$inputStream(new ByteArrayInputStream(source));
        task.set$onRead((buffer, bytesRead) -> {
            copy.write(buffer, 0, bytesRead);
            blocks.add(bytesRead);
            return null;
        });
        task.start();
        assertNull(task.join());
        assertArrayEquals(source, copy.toByteArray());
        // 10000 bytes in the default 4096-byte blocks arrive as 4096, 4096 and 10000 - 8192 =
        // 1808. With the default maxProgress, progress ends at all 10000 bytes.
        assertEquals(List.of(4096, 4096, 1808), blocks);
        assertEquals(10000, task.get$progress());
    }

    @Test
    void readTaskLeavesProgressAloneWithoutMaximumAndEndsWhenStopped() throws Exception {
        ReadTask task = new ReadTask();
        task.set$inputStream(new ByteArrayInputStream(source(100)));
        task.set$blockSize(10);
        // A maxProgress of -1 keeps progress at 0, while all ten 10-byte blocks are still
        // delivered.
        task.set$maxProgress(-1);
        List<Integer> blocks = new ArrayList<>();
        task.set$onRead((buffer, bytesRead) -> {
            blocks.add(bytesRead);
            return null;
        });
        task.start();
        assertNull(task.join());
        assertEquals(10, blocks.size());
        assertEquals(0, task.get$progress());

        ReadTask stopped = new ReadTask();
        stopped.set$inputStream(new ByteArrayInputStream(source(100)));
        // A task stopped before it starts ends without failure and without progress.
        stopped.stop();
        stopped.start();
        assertNull(stopped.join());
        assertEquals(0, stopped.get$progress());
    }

    @Test
    void writeTaskWritesTheProvidedBlocks() throws Exception {
        byte[] source = source(10000);
        int[] offset = {0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WriteTask task = new WriteTask();
        task.set$outputStream(out);
        task.set$provideBytesToWrite(buffer -> {
            // The write buffer also defaults to 4096 bytes, so 10000 bytes take three calls before
            // a call returns 0.
            assertEquals(4096, buffer.length);
            int n = Math.min(buffer.length, source.length - offset[0]);
            System.arraycopy(source, offset[0], buffer, 0, n);
            offset[0] += n;
            return n;
        });
        // The timeout is 10000 unless it is set.
        assertEquals(10000, task.get$timeout());
        task.start();
        assertNull(task.join());
        assertArrayEquals(source, out.toByteArray());
        assertEquals(10000, task.get$progress());
    }

    @Test
    void writeTaskFailsWhenNoBytesArriveInTime() throws Exception {
        WriteTask task = new WriteTask();
        task.set$outputStream(new ByteArrayOutputStream());
        // A timeout of 50 against a callback that sleeps 500 ms makes join return an IOException.
        task.set$timeout(50);
        task.set$provideBytesToWrite(buffer -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return 0;
        });
        task.start();
        assertInstanceOf(IOException.class, task.join());
    }

    @Test
    void writeTaskWithNoTimeLimitMissesNoCallback() throws Exception {
        // A callback that completes just before the worker waits must still wake it; several
        // tasks of one-byte blocks make that likely.
        List<WriteTask> tasks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WriteTask task = new WriteTask();
            task.set$outputStream(out);
            task.set$blockSize(1);
            // A timeout of 0 puts no time limit on the wait. Each call supplies one byte until
            // 20000 are written, and then returning 0 ends the task.
            task.set$timeout(0);
            task.set$provideBytesToWrite(buffer -> out.size() < 20000 ? 1 : 0);
            task.start();
            tasks.add(task);
        }
        for (WriteTask task : tasks) {
            // assertTimeoutPreemptively turns a worker left waiting forever into a failure after
            // 20 seconds instead of a hang.
            assertNull(assertTimeoutPreemptively(Duration.ofSeconds(20), task::join));
            assertEquals(20000, task.get$progress());
        }
    }

    @Test
    void writeTaskLeavesProgressAloneWithoutMaximumAndEndsWhenStopped() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WriteTask task = new WriteTask();
        task.set$outputStream(out);
        task.set$blockSize(10);
        task.set$maxProgress(-1);
        int[] calls = {0};
        task.set$provideBytesToWrite(buffer -> {
            // The third call stops the task, yet the 10 bytes it returned are still written, so
            // the stream ends with 30 bytes.
            if (++calls[0] == 3) {
                task.stop();
            }
            return buffer.length;
        });
        task.start();
        assertNull(task.join());
        assertEquals(30, out.size());
        assertEquals(0, task.get$progress());
    }
}
