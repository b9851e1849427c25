package com.test.Utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF that loops forever: start, one addFrame per picture, then finish. The
 * first frame sets the picture size; later frames of another size are scaled to it. Each frame
 * gets its own 256-colour table from ColorQuantizer. Write errors make the call return false.
 */
public class GifEncoder {
    /**
     * Quantizer sampling: 1 learns from every pixel, larger values learn faster from fewer.
     */
    private static final int SAMPLE = 10;

    private OutputStream out;
    private boolean started;
    /**
     * True from start until the first frame has written the size-dependent header parts.
     */
    private boolean firstFrame;
    private int width;
    private int height;

    public GifEncoder() {
    }

    public boolean start(OutputStream os) {
        if (os == null) {
            // The encoder stays unstarted, so addFrame and finish return false.
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        started = true;
        return true;
    }

    public boolean addFrame(Bitmap frame) {
        if (frame == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = frame.getWidth();
                height = frame.getHeight();
                // Screen descriptor and loop extension go once, before the first image, using that
                // frame's size.
                writeScreenDescriptor();
                writeLoopExtension();
                firstFrame = false;
            } else if (frame.getWidth() != width || frame.getHeight() != height) {
                // Aspect ratio is not kept: a 200x100 frame is squeezed to a first size of
                // 100x100.
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            byte[] rgb = readRgb(frame);
            // 3 bytes per pixel: a 100x100 frame gives 30000 bytes.
            ColorQuantizer quantizer = new ColorQuantizer(rgb, rgb.length, SAMPLE);
            byte[] palette = quantizer.quantize();
            // One palette index per pixel.
            byte[] indexed = new byte[width * height];
            for (int i = 0, k = 0; i < indexed.length; i++, k += 3) {
                // & 0xff turns the signed bytes back into 0-255.
                indexed[i] = (byte) quantizer.indexOf(rgb[k] & 0xff, rgb[k + 1] & 0xff, rgb[k + 2] & 0xff);
            }
            writeGraphicControl();
            writeImageDescriptor();
            // Must be 256 x 3 = 768 bytes to match the table size set in writeImageDescriptor.
            out.write(palette);
            // Code size 8 matches indices of 0-255.
            new LzwEncoder(width, height, indexed, 8).encode(out);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Ends the file with the trailer. Fails when no frame was written, since a GIF needs one.
     */
    public boolean finish() {
        if (!started || firstFrame) {
            return false;
        }
        // Cleared before writing, so a second finish returns false even if this write fails.
        started = false;
        try {
            out.write(0x3B);
            out.flush();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private byte[] readRgb(Bitmap frame) {
        int[] argb = new int[width * height];
        // Stride is width; by now the frame has exactly width x height pixels.
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[argb.length * 3];
        for (int i = 0, k = 0; i < argb.length; i++) {
            // Alpha is dropped: transparent pixels keep whatever RGB they store.
            rgb[k++] = (byte) (argb[i] >> 16);
            rgb[k++] = (byte) (argb[i] >> 8);
            rgb[k++] = (byte) argb[i];
        }
        return rgb;
    }

    /**
     * No global colour table (every frame carries its own); 8 bits per primary colour.
     */
    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        out.write(0x70);
        // Background colour index 0 and pixel aspect ratio 0 (none given).
        out.write(0);
        out.write(0);
    }

    /**
     * NETSCAPE2.0 application extension with a repeat count of 0, which means loop forever.
     */
    private void writeLoopExtension() throws IOException {
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(0);
        out.write(0);
    }

    /**
     * No disposal, no transparency and a delay of 0, which viewers show at their default speed.
     */
    private void writeGraphicControl() throws IOException {
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(0);
        writeShort(0);
        out.write(0);
        out.write(0);
    }

    /**
     * The frame covers the whole picture and is followed by a local table of 256 colours.
     */
    private void writeImageDescriptor() throws IOException {
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // 0x80 marks a local table; the low bits 7 give 2^(7+1) = 256 entries.
        out.write(0x87);
    }

    private void writeShort(int value) throws IOException {
        // Little-endian, as GIF stores numbers: 300 is written as 0x2C, 0x01.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // One byte per char, so only ASCII text is written correctly.
            out.write((byte) s.charAt(i));
        }
    }
}
