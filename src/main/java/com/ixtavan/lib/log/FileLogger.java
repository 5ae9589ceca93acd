package com.ixtavan.lib.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends the SDK's log lines to a file, one line each with its level.
 */
public class FileLogger implements LogHandler {
    private final File file;

    public FileLogger(File file) {
        this.file = file;
    }

    @Override
    public synchronized void log(int priority, String message) {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(priority + " " + message + "\n");
        } catch (IOException e) {
            android.util.Log.w("FileLogger", "cannot write " + file, e);
        }
    }
}
