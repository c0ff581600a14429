/*
 * File helpers on top of BaseFileUtils: writing lines to a text file, creating a path's parent
 * directory, and zipping a directory tree. writeLines and zipFolder both call ensureParentDir
 * before opening their output, and it relies on getParentPath and isEmpty. zipFolder walks the
 * tree through the recursive zipFiles, which adds every entry to one shared ZipOutputStream.
 */
package com.valrara.chunyu.util;

import com.support.libs.utils.BaseFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils extends BaseFileUtils {

    public static boolean writeLines(String filePath, List<String> lines) {
        return writeLines(filePath, lines, false);
    }

    /**
     * write Lines, separated by "\r\n"
     */
    public static boolean writeLines(String filePath, List<String> lines, boolean append) {
        // A null or empty list returns false before the file is opened, so an existing file is
        // left untouched.
        if (lines == null || lines.size() == 0) {
            return false;
        }

        boolean result = false;
        FileWriter fw = null;

        try {
            // Its result is ignored; if the parent cannot be made, the FileWriter constructor
            // throws and surfaces as the RuntimeException below.
            ensureParentDir(filePath);
            fw = new FileWriter(filePath, append);

            int index = 0;

            for (String line : lines) {

                // The separator goes before every line but the first, so [a, b] writes a\r\nb with
                // no trailing line break.
                if (index++ > 0) {
                    fw.write("\r\n");
                }
                fw.write(line);
            }
            fw.close();
            result = true;

        } catch (IOException e) {
            // IO failures are thrown, not returned as false, so false only comes from an empty
            // list.
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (fw != null) {
                try {
                    // Also runs after the close above, where closing an already closed FileWriter
                    // has no effect; when a write failed, this is the call that closes it.
                    fw.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        return result;
    }
    

    /**
     * Make sure the parent directory exists.
     */
    public static boolean ensureParentDir(String path) {
        boolean result = false;

        String dirPath = getParentPath(path);

        // A path without a separator has an empty parent, so nothing is created and false is
        // returned.
        if (isEmpty(dirPath)) {
            return result;
        }

        File dir = new File(dirPath);
        // An existing directory counts as success; otherwise mkdirs creates every missing level
        // and reports whether it did.
        result = ((dir.exists() && dir.isDirectory()) ? true : dir.mkdirs());
        return result;
    }
    
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
    
    /**
     * 获取路径的父路径。
     */
    public static String getParentPath(String path) {
        // 空的返回空
        if (isEmpty(path)) {
            return path;
        }

        // 没有分隔符，返回空串
        int index = path.lastIndexOf(File.separator);
        if (index == -1) {
            return "";
        }

        // Cuts at the last separator: a/b/c.txt gives a/b, and /x gives an empty string.
        return path.substring(0, index);
    }

    /**
     * Zips the files under srcDir into zipPath; false when srcDir is no directory or writing fails.
     */
    public static boolean zipFolder(String srcDir, String zipPath) {
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            return false;
        }
        ensureParentDir(zipPath);
        // try-with-resources closes the stream, which finishes the archive; entry names are
        // relative to srcDir and leave out its own name.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            zipFiles(zip, src, "");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void zipFiles(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable directory, which is skipped instead of failing
        // the zip.
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectory names join the prefix with '/', so src/docs/a.txt becomes entry
                // docs/a.txt; empty directories add no entry.
                zipFiles(zip, file, prefix + file.getName() + "/");
                continue;
            }
            zip.putNextEntry(new ZipEntry(prefix + file.getName()));
            try (FileInputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    zip.write(buffer, 0, n);
                }
            }
            zip.closeEntry();
        }
    }

    /**
     * The path without the file name's extension: "a/b.txt" gives "a/b".
     */
    public static String getFileNameWithoutExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last separator, so a.b/c stays unchanged; with no separator,
        // lastIndexOf gives -1 and any dot counts.
        return dot > path.lastIndexOf(File.separator) ? path.substring(0, dot) : path;
    }

}
