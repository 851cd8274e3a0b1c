/*
 * Carves JPEGs with a byte-level state machine. start scans the file one byte at a time for the
 * start marker and then hands the stream to readImage, which copies segment by segment until the
 * end marker and returns the bytes, or null. Output files are numbered only by successful carves.
 * Scanning resumes wherever readImage stopped, so the bytes of a failed image are not searched
 * again for start markers.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Carves the JPEG images out of a thumbnail cache file (args[0]) into Android/data/.sstconfig on
 * the external storage, the folder RecoverDataFragment lists. An image runs from its start marker
 * (FF D8) through its segments and scan data to its end marker (FF D9); one that breaks off is
 * dropped.
 */
public class jpegextractor {

    public static final String OUTPUT_FOLDER = "/Android/data/.sstconfig";

    public static void start(String[] args) {
        // Only args[0] is read, and an empty array throws before anything is opened.
        File source = new File(args[0]);
        File outDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + OUTPUT_FOLDER);
        // The result of mkdirs is not checked. If the folder cannot be made, the first
        // FileOutputStream throws and the IOException ends the whole carve.
        outDir.mkdirs();
        int count = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(source))) {
            // -1 means no byte has been seen yet, so the first byte can never complete a marker.
            int previous = -1;
            int b;
            while ((b = in.read()) != -1) {
                if (previous == 0xFF && b == 0xD8) {
                    byte[] image = readImage(in);
                    if (image != null) {
                        count++;
                        // Example: source imgcache.0 gives imgcache.0_1.jpg, imgcache.0_2.jpg and
                        // so on, overwriting files of the same name from an earlier run.
                        try (FileOutputStream out = new FileOutputStream(new File(outDir, source.getName() + "_" + count + ".jpg"))) {
                            out.write(image);
                        }
                    }
                    // Reset so that previous becomes -1. The bytes after an image must then form a
                    // new FF D8 pair of their own, rather than pairing with a byte that readImage
                    // consumed.
                    b = -1;
                }
                previous = b;
            }
        } catch (IOException e) {
            // A read or write error is printed and ends the carve, and images already written
            // stay.
            e.printStackTrace();
        }
    }

    /** Reads one image after its start marker; null when the data stops being a JPEG. */
    public static byte[] readImage(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // start has already consumed the start marker, so it is written back first.
        out.write(0xFF);
        out.write(0xD8);
        boolean inScan = false;
        int b;
        while ((b = in.read()) != -1) {
            if (b != 0xFF) {
                // outside scan data every segment must start with a marker
                if (!inScan) return null;
                out.write(b);
                continue;
            }
            int marker = in.read();
            while (marker == 0xFF) marker = in.read();
            if (marker == -1) return null;
            if (marker == 0xD8) {
                // a new image starts before this one ended: keep the new one
                out.reset();
                out.write(0xFF);
                out.write(0xD8);
                inScan = false;
                continue;
            }
            out.write(0xFF);
            out.write(marker);
            if (marker == 0xD9) return out.toByteArray();
            // stuffed byte, restart markers and TEM carry no length
            if (marker == 0x00 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                // FF 00 belongs only inside scan data, so seen anywhere else it means the data is
                // not a JPEG.
                if (!inScan && marker == 0x00) return null;
                continue;
            }
            int high = in.read();
            int low = in.read();
            // If the stream ended at the first length byte, the second read also returns -1, so
            // checking low covers both cases.
            if (low == -1) return null;
            // The length is big-endian and counts its own two bytes. Example: FF E0 00 10 gives
            // 16, and the loop copies 14 more bytes.
            int length = (high << 8) | low;
            if (length < 2) return null;
            out.write(high);
            out.write(low);
            for (int i = 2; i < length; i++) {
                int c = in.read();
                if (c == -1) return null;
                out.write(c);
            }
            // Only the start-of-scan segment (DA) is followed by entropy-coded data, where plain
            // bytes are allowed until the next marker. Any other segment turns that state off.
            inScan = marker == 0xDA;
        }
        // The stream ended before FF D9, so the partial image is dropped.
        return null;
    }
}
