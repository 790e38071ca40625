/*
 * Copies one file to another byte for byte. The three overloads that take path strings wrap them
 * in File objects and delegate to the File-to-File version. That version checks the source first,
 * then streams it through buffered streams in 10 KB blocks.
 */
package com.cyrinia.feedbinreader.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

    public static void copy(String inputFilename, String outputFilename) throws Exception {
        copy(new File(inputFilename), new File(outputFilename));
    }

    public static void copy(String inputFilename, File outputFile) throws Exception {
        copy(new File(inputFilename), outputFile);
    }

    public static void copy(File inputFile, String outputFilename) throws Exception {
        copy(inputFile, new File(outputFilename));
    }

    public static void copy(File inputFile, File outputFile) throws Exception {
        // A missing or unreadable source fails here with a plain Exception before any stream is
        // opened. An existing destination is overwritten, because FileOutputStream opens it
        // without append.
        if (!inputFile.exists() || !inputFile.canRead()) {
            throw new Exception("Input file not found or unreadable");
        }

        // The streams are closed in reverse order even when opening, reading or writing throws.
        try (FileInputStream fis = new FileInputStream(inputFile);
             BufferedInputStream bis = new BufferedInputStream(fis);
             FileOutputStream fos = new FileOutputStream(outputFile);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            int aByte;
            byte buffer[] = new byte[10 * 1024];
            // read returns how many bytes it filled, or -1 at end of stream, so each pass writes
            // only that many bytes. The last block is usually shorter than 10 KB.
            while ((aByte = bis.read(buffer)) > -1) {
                bos.write(buffer, 0, aByte);
            }
            fos.flush();
            bos.flush();
        }
    }
}
