package com.zalsalor.ourcomicviewer.free;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Files that the tests make (images, zip and rar archives), and a wait on the main looper. */
final class TestFiles {
    /**
     * Only static helpers; no instances.
     */
    private TestFiles() {
    }

    /**
     * The two halves get different colours, so a spread's halves can be told apart. With an odd
     * width the extra column goes to the right half.
     */
    static byte[] pngBytes(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, x < width / 2 ? 0xCC2222 : 0x2222CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static File png(File dir, String name, int width, int height) throws IOException {
        // Creates missing folders, so callers may name a folder not made yet. An existing file of
        // the same name is overwritten.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pngBytes(width, height));
        }
        return file;
    }

    /** A zip whose entries, in the order given, are images 80 high and 50, 60, 70... wide. */
    static File zip(File dir, String name, String... entries) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i++) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // The width follows the writing position, not the name. Tests tell which entry is
                // shown by its width: for three entries 50, 60, 70.
                out.write(pngBytes(50 + 10 * i, 80));
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * A RAR 2.9 archive whose entries, in the order given, are images as zip() makes, kept with the "store"
     * method: a marker block, the main header, a file header and its data per entry, and the end
     * block. Each header's CRC is the low 16 bits of the CRC32 of the header from its type on.
     */
    static File rar(File dir, String name, String... entries) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        // The main header has no flags and six zero bytes, so its size field reads 7 + 6 = 13.
        writeBlock(out, 0x73, 0, new byte[6]);
        for (int i = 0; i < entries.length; i++) {
            byte[] data = pngBytes(50 + 10 * i, 80);
            byte[] entryName = entries[i].getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteArrayOutputStream fields = new ByteArrayOutputStream();
            writeInt(fields, data.length, 4);       // packed size
            writeInt(fields, data.length, 4);       // unpacked size
            fields.write(0);                        // host OS: MS-DOS
            writeInt(fields, crc.getValue(), 4);    // file CRC
            writeInt(fields, 0x21000000L, 4);       // DOS time: 1980-08-01
            fields.write(29);                       // version needed: 2.9
            fields.write(0x30);                     // method: store
            // The name length is written here, before the attributes, while the name bytes come
            // last.
            writeInt(fields, entryName.length, 2);
            writeInt(fields, 0x20, 4);              // attributes: archive
            fields.write(entryName);
            // Flag 0x8000 marks that data follows the header, its length taken from the packed
            // size field. The fixed fields are 25 bytes, so "1.png" gives a header of 7 + 25 + 5 =
            // 37.
            writeBlock(out, 0x74, 0x8000, fields.toByteArray());
            out.write(data);
        }
        writeBlock(out, 0x7B, 0x4000, new byte[0]);
        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            out.writeTo(fileOut);
        }
        return file;
    }

    /**
     * Layout: CRC (2), type (1), flags (2), size (2), then the fields. The size counts the whole
     * header, CRC included, while the CRC covers every byte after itself.
     */
    private static void writeBlock(ByteArrayOutputStream out, int type, int flags, byte[] fields) {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(type);
        writeInt(header, flags, 2);
        writeInt(header, 7 + fields.length, 2);
        header.write(fields, 0, fields.length);
        byte[] bytes = header.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(bytes);
        writeInt(out, crc.getValue() & 0xFFFF, 2);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Little-endian, low byte first, and higher bytes beyond the count are dropped. For example,
     * 0x20 in 4 bytes gives 20 00 00 00.
     */
    private static void writeInt(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write((int) (value >> (8 * i)) & 0xFF);
    }

    /** How many of this process's open files are the given file, read from Linux's /proc/self/fd. */
    static int openHandles(File file) throws IOException {
        // Entries in /proc/self/fd are links, so their canonical paths are compared with the
        // file's canonical path.
        String path = file.getCanonicalPath();
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().equals(path))
                count++;
        return count;
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 20 ms, about ten seconds plus the idling time. Each round
        // idles first, so results that background threads have posted get delivered before the
        // check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
