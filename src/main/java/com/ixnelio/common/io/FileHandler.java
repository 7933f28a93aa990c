package com.ixnelio.common.io;

import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

public class FileHandler {

    @Inject
    public FileHandler() {}

    /**
     * Deletes the file, or the folder with all it holds. A missing file is no error.
     */
    public void delete(File file) throws IOException {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there.
        // Children go first because a folder must be empty before File.delete succeeds.
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The exists() check lets a missing file pass. A file that exists but cannot be deleted
        // throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }

    /**
     * The files in the folder; none when it does not exist.
     */
    public File[] listFiles(File dir) {
        final File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    public JsonReader readFileAsJson(File file) throws IOException {
        // The caller owns the reader. Closing it also closes the file.
        return new JsonReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }
}
