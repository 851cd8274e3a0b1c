/*
 * Builds a gallery cache file that mixes stray bytes, a false image start, two complete JPEG
 * images and a truncated one. It then runs jpegextractor.start on that file and checks what lands
 * in Android/data/.sstconfig. The first image embeds another complete JPEG inside it, so the test
 * shows that the outer image is kept whole rather than split at the inner one. Only the two
 * complete images may be written, numbered in file order after the cache file's name.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** RecoverDataFragment hands each thumbnail cache file to jpegextractor, then lists .sstconfig. */
@RunWith(RobolectricTestRunner.class)
public class JpegExtractorTest {

    /**
     * Encodes an all-black RGB image of the given size with ImageIO, giving a complete JPEG byte
     * array that the tests embed.
     */
    static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void recoversTheTwoImagesOfACacheFile() throws Exception {
        byte[] thumbnail = jpeg(4, 4);
        byte[] plain = jpeg(16, 8);
        // the first image carries a whole JPEG in an APP1 segment, as camera pictures do
        byte[] inner = jpeg(10, 10);
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        // The inner image's first two bytes come first, followed by the APP1 header, the
        // thumbnail, and the rest of the inner image.
        first.write(inner, 0, 2);
        // The length field counts its own two bytes plus the payload and is written big-endian. A
        // 631-byte thumbnail gives 633, written as 0x02 0x79; the byte casts keep only the low 8
        // bits of each shift.
        int length = thumbnail.length + 2;
        first.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
        first.write(thumbnail);
        first.write(inner, 2, inner.length - 2);

        File cache = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.android.gallery3d/cache/imgcache.0");
        cache.getParentFile().mkdirs();
        ByteArrayOutputStream cacheBytes = new ByteArrayOutputStream();
        cacheBytes.write(new byte[]{1, 2, (byte) 0xFF, (byte) 0xD8, 0x41, 0x42}); // a start that leads nowhere
        cacheBytes.write(first.toByteArray());
        cacheBytes.write(new byte[]{7, 7, 7});
        cacheBytes.write(plain);
        cacheBytes.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDB}); // cut off
        Files.write(cache.toPath(), cacheBytes.toByteArray());

        jpegextractor.start(new String[]{cache.getAbsolutePath()});

        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/.sstconfig");
        assertEquals(2, folder.list().length);
        // The first saved file must be byte-identical to the whole outer image, embedded thumbnail
        // included.
        assertArrayEquals(first.toByteArray(), Files.readAllBytes(new File(folder, "imgcache.0_1.jpg").toPath()));
        assertArrayEquals(plain, Files.readAllBytes(new File(folder, "imgcache.0_2.jpg").toPath()));
    }
}
