/*
 * Compresses a byte array of palette indices with variable-width LZW and writes the result as
 * length-prefixed sub-blocks. encode writes the starting code size and resets the read position,
 * then runs encodeLoop. encodeLoop walks the pixels through a hashed string table and passes each
 * code to emitCode, which packs codes into bytes and grows or resets the code width. Those bytes
 * are batched by writeByte into packets that flushPacket writes with a length byte, and encode
 * ends the data with a zero byte.
 */
package com.test.Utils;

import java.io.IOException;
import java.io.OutputStream;

class LzwEncoder {

    private int imageWidth, imageHeight;

    private int initCodeSize;

    private int remainingBytes;

    private int currentPixel;

    private int maxBits = 12;

    private int maxTableSize = 1 << maxBits;

    /**
     * Open-addressed table: hashKeys holds the (byte, prefix) key, with -1 meaning empty, and
     * hashCodes holds the code for that string in the same slot.
     */
    private int[] hashKeys = new int[5003];
    private int[] hashCodes = new int[5003];

    private int hashSize = 5003;

    private int freeCode = 0;

    private boolean clearFlag = false;

    private int bitBuffer = 0;
    private int bitCount = 0;

    private int maxCode;

    /**
     * bitMasks[n] keeps the low n bits.
     */
    private int[] bitMasks = {0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
            0x001F, 0x003F, 0x007F, 0x00FF,
            0x01FF, 0x03FF, 0x07FF, 0x0FFF,
            0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};

    private int colorDepth;


    private byte[] pixels;

    private int codeSize;

    private int clearCode;

    private int endCode;

    private byte[] packetBuffer = new byte[256];
    private int packetLength;


    LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
        imageWidth = width;
        imageHeight = height;
        this.pixels = pixels;
        // The code size is at least 2, so colorDepth 1 still starts with 3-bit codes.
        this.colorDepth = Math.max(2, colorDepth);
    }

    private int readByte() {
        if (remainingBytes == 0)
            return -1;
        else {
            remainingBytes--;
            return pixels[currentPixel++] & 0xff;
        }
    }

    private void writeByte(byte byteToWrite, OutputStream os) throws IOException {
        packetBuffer[packetLength++] = byteToWrite;

        // Flushing at 254 bytes keeps each packet's length within its one-byte prefix.
        if (packetLength >= 254) {
            flushPacket(os);
        }
    }

    private void clearHashTable(int hsize) {
        for (int i = 0; i < hsize; ++i) hashKeys[i] = -1;
    }

    private void encodeLoop(int cs, OutputStream outs) throws IOException {
        initCodeSize = cs;
        clearFlag = false;

        codeSize = initCodeSize;
        maxCode = maxCodeForBits(codeSize);

        // With colorDepth 8, cs is 9, giving clearCode 256, endCode 257, first free code 258 and
        // maxCode 511.
        clearCode = 1 << (cs - 1);
        endCode = clearCode + 1;
        freeCode = clearCode + 2;

        packetLength = 0;

        // Read the first pixel
        int ent = readByte();

        // For hashSize 5003 this loop runs four times, so hshift is 4 and i = (c << 4) ^ ent stays
        // below 4096, inside the table.
        int hshift = 0;
        for (int fcode = hashSize; fcode < 65536; fcode *= 2) {
            ++hshift;
        }
        hshift = 8 - hshift;

        int hsize = hashSize;
        clearHashTable(hsize);
        emitCode(clearCode, outs);

        outer_loop:
        while (true) {
            int c = readByte();
            if (c == -1) break;

            int fcode = (c << maxBits) + ent;
            int i = (c << hshift) ^ ent;

            // Check for index hit
            if (hashKeys[i] == fcode) {
                ent = hashCodes[i];
                continue;
            } else if (hashKeys[i] >= 0)  // Non-empty slot
            {
                // On a collision the probe steps back by hsize - i and wraps at 0, so i = 5000
                // visits 4997, 4994 and so on until it finds a match or an empty slot.
                int disp = hsize - i;  // Secondary hash
                if (i == 0) disp = 1;
                do {
                    if ((i -= disp) < 0) i += hsize;

                    if (hashKeys[i] == fcode) {
                        ent = hashCodes[i];
                        continue outer_loop;
                    }
                } while (hashKeys[i] >= 0);
            }
            // When there is no match, the prefix is output and c starts a new string, which gets
            // the next code until all 4096 codes are used; after that, the table is cleared.
            emitCode(ent, outs);
            ent = c;
            if (freeCode < maxTableSize) {
                hashCodes[i] = freeCode++; // Code -> hashTable
                hashKeys[i] = fcode;
            } else clearBlock(outs);
        }

        // Put out the final index
        emitCode(ent, outs);
        emitCode(endCode, outs);
    }


    private int maxCodeForBits(int n_bits) {
        return (1 << n_bits) - 1;
    }


    private void emitCode(int code, OutputStream outs) throws IOException {
        // Only the bitCount pending bits survive before the new code is ORed above them, and whole
        // bytes leave low bits first.
        bitBuffer &= bitMasks[bitCount];

        if (bitCount > 0) {
            bitBuffer |= code << bitCount;
        } else {
            bitBuffer = code;
        }

        bitCount += codeSize;

        while (bitCount >= 8) {
            writeByte((byte) (bitBuffer & 0xff), outs);
            bitBuffer >>= 8;
            bitCount -= 8;
        }

        // The width grows once freeCode passes maxCode, so 512 codes need 10 bits. At 12 bits,
        // maxCode becomes 4096 and growth stops.
        if (freeCode > maxCode || clearFlag) {
            if (clearFlag) {

                maxCode = maxCodeForBits(codeSize = initCodeSize);
                clearFlag = false;
            } else {
                ++codeSize;
                if (codeSize == maxBits) maxCode = maxTableSize;
                else maxCode = maxCodeForBits(codeSize);
            }
        }

        if (code == endCode) {
            while (bitCount > 0) {
                writeByte((byte) (bitBuffer & 0xff), outs);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
            flushPacket(outs);
        }
    }

    /**
     * clearFlag makes emitCode write clearCode at the current width and then drop back to
     * initCodeSize.
     */
    private void clearBlock(OutputStream outs) throws IOException {
        clearHashTable(hashSize);
        freeCode = clearCode + 2;
        clearFlag = true;
        emitCode(clearCode, outs);
    }

    private void flushPacket(OutputStream outs) throws IOException {
        if (packetLength > 0) {
            outs.write(packetLength);
            outs.write(packetBuffer, 0, packetLength);
            packetLength = 0;
        }
    }

    void encode(OutputStream os) throws IOException {
        os.write(colorDepth);
        remainingBytes = imageWidth * imageHeight;
        currentPixel = 0;
        encodeLoop(colorDepth + 1, os);
        os.write(0);
    }
}
