package com.iqiyi.hcim.manager;

import com.iqiyi.hcim.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Appends lines to the log files of one folder: a file takes lines until it would pass the
 * length limit, then a new one is made (numbered by the files already there).
 */
public class FileIo {

    public interface Function1<P, R> {
        R invoke(P p);
    }

    private final File root;
    private final long maxLength;
    private final FilenameFilter filter;
    private final Function1<Integer, File> newFile;
    private File current;

    public FileIo(String rootDir, long maxLength, FilenameFilter filter, Function1<Integer, File> newFile) {
        this.root = new File(rootDir);
        this.maxLength = maxLength;
        this.filter = filter;
        this.newFile = newFile;
    }

    /** The log files, oldest name first. */
    public List<File> getFileList() {
        File[] files = root.listFiles(filter);
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    /** Appends text (nothing for null) to the file. */
    public static void appendText(File file, String text) {
        if (text == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            L.w(e);
        }
    }

    /** The text of a log file of this folder, null when it can't be read. */
    public String read(String fileName) {
        try {
            return new String(Files.readAllBytes(new File(root, fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void writeToQuill(String line) {
        if (current == null || !current.exists() || current.length() + line.length() > maxLength) {
            root.mkdirs();
            current = newFile.invoke(getFileList().size());
        }
        appendText(current, line);
    }
}
