/*
 * Media for the stand-in of the app's backend, YouTube Data API and media host: small files made
 * in code at startup (solid-colour PNG thumbnails, small animated GIFs for greeting templates, a few bytes
 * named .mp4 for rhyme downloads). JDK only, in-memory.
 */
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class MediaFiles {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private MediaFiles() {
    }

    /** Bytes for a seeded file, chosen by its extension; the colour follows the name. */
    static byte[] generate(String name) {
        int rgb = name.hashCode() & 0xFFFFFF;
        if (name.endsWith(".png")) {
            // Thumbnails here are 64x36 PNGs of one solid colour, unlike the YouTube Data API,
            // whose thumbnails are JPEG pictures from the video in fixed sizes of 120x90 and
            // larger.
            return png(64, 36, rgb);
        } else if (name.endsWith(".gif")) {
            return gif(name, rgb);
        }
        // An mp4 "ftyp" header box followed by the name: enough for a file the app only stores.
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
        byte[] tail = name.getBytes(LATIN1);
        byte[] out = new byte[head.length + tail.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }

    static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            deflater.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(LATIN1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt(data.length);
        d.write(typeBytes);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /**
     * An animated GIF89a, 120x120, looping, of 2 to 4 frames (the count follows the name); each
     * frame is one dark colour (the colours follow the name and the frame).
     */
    private static byte[] gif(String name, int rgb) {
        int size = 120;
        int frames = 2 + Math.floorMod(name.hashCode(), 3);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', (byte) size, 0, (byte) size, 0, 0, 0, 0}, 0, 13);
        byte[] loop = {0x21, (byte) 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0};
        out.write(loop, 0, loop.length);
        for (int f = 0; f < frames; f++) {
            int colour = (rgb + f * 0x402010) & 0x7F7F7F;
            // Graphic control (10/100 s per frame), then the frame with a local table of 2 colours.
            byte[] head = {0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, (byte) size, 0, (byte) size, 0,
                    (byte) 0x80, (byte) (colour >> 16), (byte) (colour >> 8), (byte) colour, 0, 0, 0, 2};
            out.write(head, 0, head.length);
            // LZW with 3-bit codes, lowest bits first: a clear code (4) before every two pixels
            // keeps the code size from growing; every pixel is colour 0; 5 ends the data.
            int[] codes = new int[size * size * 3 / 2 + 1];
            int n = 0;
            for (int i = 0; i < size * size; i++) {
                if (i % 2 == 0) {
                    codes[n++] = 4;
                }
                codes[n++] = 0;
            }
            codes[n++] = 5;
            byte[] data = new byte[(n * 3 + 7) / 8];
            for (int i = 0; i < n; i++) {
                int bit = i * 3;
                data[bit / 8] |= codes[i] << (bit % 8);
                if (bit % 8 > 5) {
                    data[bit / 8 + 1] |= codes[i] >> (8 - bit % 8);
                }
            }
            for (int i = 0; i < data.length; i += 255) {
                int len = Math.min(255, data.length - i);
                out.write(len);
                out.write(data, i, len);
            }
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }
}
