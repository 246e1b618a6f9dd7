/*
 * Stores two small entries under a temporary base folder, reads each back, and then copies one
 * entry's bytes into the other through a ReadTask and a WriteTask. The system properties
 * storage.base and codebase are set first, because the storage takes its folder and its permitted
 * URLs from them. Each entry URL is the codebase followed by a bare name. Every stream is opened
 * through the FileContents of that URL.
 */
import com.sun.javafx.io.FileContents;
import com.sun.javafx.io.ReadTask;
import com.sun.javafx.io.StorageImpl;
import com.sun.javafx.io.WriteTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A caller of the library: two entries written and read back, then a copy through a ReadTask and
 * a WriteTask.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File folder = Files.createTempDirectory("storage-example").toFile();
        System.setProperty("storage.base", new File(folder, "base").getPath());
        // File.toURI gives no trailing slash here because the app folder doesn't exist yet, while
        // each name is appended straight to getCodebase's result, so that result is relied on to
        // end with '/'.
        System.setProperty("codebase", new File(folder, "app").toURI().toString());

        StorageImpl storage = StorageImpl.getInstance();
        String codebase = StorageImpl.getCodebase();
        for (String name : new String[] {"greeting.txt", "notes.txt"}) {
            String url = codebase + name;
            // create prints the maximum length actually granted, which can be less than the 1024
            // bytes asked for.
            System.out.println("create " + name + ": granted " + storage.create(url, 1024));
            FileContents contents = storage.getFileContents(url, u -> System.out.println("closed " + u));
            try (OutputStream out = contents.getOutputStream(true)) {
                out.write(("contents of " + name).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = contents.getInputStream()) {
                System.out.println("read " + name + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        System.out.println("list: " + String.join(", ", storage.list()));
        System.out.println("available bytes: " + storage.getAvailableBytes());

        // copy greeting.txt into a buffer with a ReadTask, then into notes.txt with a WriteTask
        final ByteArrayOutputStream copy = new ByteArrayOutputStream();
        ReadTask read = new ReadTask();
        read.set$inputStream(storage.getFileContents(codebase + "greeting.txt", null).getInputStream());
        read.set$blockSize(8);
        // greeting.txt holds the 24 bytes of "contents of greeting.txt", so with a block size of 8
        // the callback appends them to copy in blocks of at most 8 bytes.
        read.set$onRead((buffer, bytesRead) -> {
            copy.write(buffer, 0, bytesRead);
            return null;
        });
        read.start();
        System.out.println("read task failure: " + read.join() + ", progress: " + read.get$progress());

        final byte[] bytes = copy.toByteArray();
        final int[] offset = {0};
        WriteTask write = new WriteTask();
        // overwrite is false, so the copied bytes go after the 21 bytes already in notes.txt, for
        // 45 bytes in all.
        write.set$outputStream(storage.getFileContents(codebase + "notes.txt", null).getOutputStream(false));
        write.set$provideBytesToWrite(buffer -> {
            // With the default 4096-byte buffer, the first call copies all 24 bytes and moves
            // offset to 24, and the next call returns 0, which ends the task.
            int n = Math.min(buffer.length, bytes.length - offset[0]);
            System.arraycopy(bytes, offset[0], buffer, 0, n);
            offset[0] += n;
            return n;
        });
        write.start();
        System.out.println("write task failure: " + write.join() + ", progress: " + write.get$progress());
        // The task's stream is closed only after join, and before notes.txt is read back through a
        // fresh stream.
        write.get$outputStream().close();
        try (InputStream in = storage.getFileContents(codebase + "notes.txt", null).getInputStream()) {
            System.out.println("notes.txt now: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
