/*
 * In-memory compression helpers: GZIP a string's bytes, inflate GZIP bytes back, and wrap a byte
 * array as a ZIP archive with a single entry. Each method works only on byte arrays and passes
 * IOException on to the caller instead of catching it.
 */
package com.obrilio.batak.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ByteUtils {

    public static byte[] compressGZIP(String str) throws IOException {
        // str.length() only sets the starting buffer size, and the buffer grows as needed.
        // getBytes uses the platform default charset, so whoever decodes the result must use the
        // same charset.
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        // Closing the GZIP stream writes the trailer, so out has to be read after this call;
        // reading it earlier gives a truncated stream.
        gzip.close();
        byte[] bytes = out.toByteArray();
        out.close();
        return bytes;
    }

    public static byte[] decompressGZIP(byte[] compressed) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(compressed);
        GZIPInputStream gzip = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;

        // read returns -1 at the end of the stream, which ends the loop. A return of 0 writes
        // nothing and simply loops again.
        while (len >= 0) {
            len = gzip.read(buffer, 0, 1024);

            if (len > 0) {
                out.write(buffer, 0, len);
            }
        }
        return out.toByteArray();
    }

    public static byte[] zipBytes(String filename, byte[] input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(baos);
        ZipEntry entry = new ZipEntry(filename);
        // The declared entry size equals the whole input, because the full array is written into
        // this one entry.
        entry.setSize(input.length);
        zos.putNextEntry(entry);
        zos.write(input);
        zos.closeEntry();
        zos.close();
        return baos.toByteArray();
    }
}
