/*
 * Reduces packed RGB bytes, three per pixel, to a 256-colour palette by training 256 neurons on
 * sampled pixels, then answers nearest-palette-index lookups. quantize runs the stages in a fixed
 * order. learn moves neurons toward samples at 16x colour scale, deflateNeurons scales them back
 * and records each neuron's slot, buildNetIndex sorts by green and builds a green lookup table,
 * and buildColorMap emits the palette in the recorded slot order. indexOf reads the sorted neurons
 * and netIndex, so it gives meaningful results only after quantize has run, and the index it
 * returns is a position in the returned palette.
 */
package com.test.Utils;

/**
 * Neural-network colour quantizer that reduces RGB pixel data to a 256-entry palette.
 */
class ColorQuantizer {

    /**
     * Read three bytes at a time as red, green, blue; pixelsLength is the byte count, not the
     * pixel count.
     */
    private byte[] pixels;

    private int pixelsLength;

    /**
     * Each neuron holds red, green, blue in slots 0-2 (scaled by 16 while learning) and, from
     * deflateNeurons on, its pre-sort slot number in slot 3.
     */
    private int[][] neurons;

    /**
     * For a green value 0-255, the position in the green-sorted neurons where indexOf starts
     * searching.
     */
    private int[] netIndex = new int[256];

    /**
     * With freq, lets findWinner favour neurons that rarely win; bias is subtracted from distances
     * after >> 12.
     */
    private int[] bias = new int[256];

    private int[] freq = new int[256];

    /**
     * Neighbour weights by distance from the winner, 262144 being full strength; rebuilt in learn
     * as radius and alpha shrink.
     */
    private int[] radiusPower = new int[32];

    private int samplingFactor;

    private int alphaDecay;

    public ColorQuantizer(byte[] pixels, int pixelsLength, int samplingFactor) {
        this.pixels = pixels;
        this.pixelsLength = pixelsLength;
        this.samplingFactor = samplingFactor;

        neurons = new int[256][];

        for (int i = 0; i < 256; i++) {
            neurons[i] = new int[4];

            int[] p = neurons[i];

            // Spreads starting colours along the grey diagonal at 16x scale: neuron i starts at i
            // * 16, so neuron 255 starts at 4080.
            p[0] = p[1] = p[2] = (i << 12) / 256;

            freq[i] = 256;
            bias[i] = 0;
        }
    }

    /**
     * Pulls neurons within radius of i toward the sample, walking outward on both sides at once; m
     * is the distance from i, so nearer neurons get the larger radiusPower weight. Bounds clamp to
     * -1 and 256 because the loops compare strictly, letting slots 0 and 255 still be reached.
     */
    private void alterNeighbours(int radius, int i, int r, int g, int b) {
        int lo = i - radius;
        if (lo < -1) {
            lo = -1;
        }

        int hi = i + radius;
        if (hi > 256) {
            hi = 256;
        }

        int j = i + 1;
        int k = i - 1;
        int m = 1;

        while ((j < hi) || (k > lo)) {
            int a = radiusPower[(m++)];

            if (j < hi) {
                int[] p = neurons[(j++)];
                try {
                    // a / 262144 is the share of the gap closed; with the starting weights,
                    // distance 1 gives (1024 - 1) * 256 / 1024 * 1024 = 261120, nearly the whole
                    // gap.
                    p[0] -= a * (p[0] - r) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - b) / 262144;
                } catch (Exception ignored) {
                }

            }

            if (k > lo) {
                int[] p = neurons[(k--)];
                try {
                    p[0] -= a * (p[0] - r) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - b) / 262144;
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Scores every neuron by Manhattan distance and tracks two winners: bestPos, the truly
     * closest, and bestBiasPos, closest after subtracting bias >> 12. Each neuron's freq decays by
     * 1/1024 and its bias rises by that amount times 1024, while the true winner gains 64 freq and
     * loses 65536 bias, so frequent winners are pushed back and idle neurons pulled forward. Only
     * the biased winner is returned.
     */
    private int findWinner(int r, int g, int b) {
        int i = 0;

        int bestd = Integer.MAX_VALUE;

        int bestBiasDistance = bestd;

        int bestPos = -1;

        int bestBiasPos = bestPos;

        for (; i < 256; i++) {
            int[] n = neurons[i];

            int dist = n[0] - r;
            if (dist < 0) {
                dist = -dist;
            }

            int a = n[1] - g;
            if (a < 0) {
                a = -a;
            }
            dist += a;

            a = n[2] - b;
            if (a < 0) {
                a = -a;
            }
            dist += a;
            if (dist < bestd) {
                bestd = dist;
                bestPos = i;
            }

            int biasDistance = dist - (this.bias[i] >> 12);
            if (biasDistance < bestBiasDistance) {
                bestBiasDistance = biasDistance;
                bestBiasPos = i;
            }

            int betaFreq = this.freq[i] >> 10;
            this.freq[i] -= betaFreq;
            this.bias[i] += (betaFreq << 10);
        }

        this.freq[bestPos] += 64;
        this.bias[bestPos] -= 65536;

        return bestBiasPos;
    }

    /**
     * Moves neuron i alpha/1024 of the way toward the sample; with the starting alpha of 1024 it
     * lands exactly on it.
     */
    private void alterSingle(int alpha, int i, int r, int g, int b) {
        int[] n = this.neurons[i];
        n[0] -= alpha * (n[0] - r) / 1024;
        n[1] -= alpha * (n[1] - g) / 1024;
        n[2] -= alpha * (n[2] - b) / 1024;
    }

    /**
     * Writes three bytes per neuron, 768 in all. Slot 3 maps each neuron back to its slot before
     * the green sort, so palette entry k matches the index indexOf returns.
     */
    private byte[] buildColorMap() {
        byte[] colorMap = new byte[768];

        int[] index = new int[256];
        for (int i = 0; i < 256; i++) {
            index[this.neurons[i][3]] = i;
        }
        int k = 0;
        for (int l = 0; l < 256; l++) {
            int j = index[l];
            colorMap[(k++)] = ((byte) this.neurons[j][0]);
            colorMap[(k++)] = ((byte) this.neurons[j][1]);
            colorMap[(k++)] = ((byte) this.neurons[j][2]);
        }
        return colorMap;
    }

    /**
     * Selection-sorts neurons by green, swapping all four slots, and records for each green
     * present the middle of its run, and for absent greens the first position of the next larger
     * one. Example: greens 0, 0, 5 at positions 0-2 give netIndex[0] = (0 + 2) >> 1 = 1 and
     * netIndex[1..4] = 2.
     */
    private void buildNetIndex() {
        int previousCol = 0;
        int startPos = 0;
        for (int i = 0; i < 256; i++) {
            int[] p = this.neurons[i];
            int smallPos = i;
            int smallVal = p[1];

            for (int j = i + 1; j < 256; j++) {
                int[] q = this.neurons[j];
                if (q[1] < smallVal) {
                    smallPos = j;
                    smallVal = q[1];
                }
            }
            int[] q = this.neurons[smallPos];

            if (i != smallPos) {
                int temp = q[0]; q[0] = p[0]; p[0] = temp;
                temp = q[1]; q[1] = p[1]; p[1] = temp;
                temp = q[2]; q[2] = p[2]; p[2] = temp;
                temp = q[3]; q[3] = p[3]; p[3] = temp;
            }

            if (smallVal != previousCol) {
                // + binds tighter than >>, so this is (startPos + i) >> 1.
                this.netIndex[previousCol] = (startPos + i >> 1);
                for (int j = previousCol + 1; j < smallVal; j++) {
                    this.netIndex[j] = i;
                }
                previousCol = smallVal;
                startPos = i;
            }
        }
        // Closes the last run and points every larger green at the final position.
        this.netIndex[previousCol] = (startPos + 255 >> 1);
        for (int j = previousCol + 1; j < 256; j++) {
            this.netIndex[j] = 255;
        }
    }

    /**
     * Feeds samplepixels pixels at a fixed stride, moving the biased winner and, while radius is
     * above 1, its neighbours toward each. Every delta samples (about 1% of the run) alpha and
     * radius shrink, so later samples make smaller, more local changes.
     */
    private void learn() {
        if (this.pixelsLength < 1509) {
            this.samplingFactor = 1;
        }
        // Example: sampling factor 10 gives 30 + 9 / 3 = 33.
        this.alphaDecay = (30 + (this.samplingFactor - 1) / 3);

        byte[] p = this.pixels;
        int pLength = this.pixelsLength;
        int samplepixels = this.pixelsLength / (3 * this.samplingFactor);
        int delta = samplepixels / 100;

        int alpha = 1024;

        int radius = 32;
        for (int i = 0; i < 32; i++) {
            // Full-strength weights: distance 0 gives 1024 * 256 / 1024 * 1024 = 262144, the
            // divisor used in alterNeighbours.
            this.radiusPower[i] = ((radius * radius - i * i) * 256 / (radius * radius) * 1024);
        }
        int step;
        // Short input walks consecutive pixels; longer input uses three times a prime (499, 491,
        // 487, else 503), taking the first prime that does not divide the length.
        if (this.pixelsLength < 1509) {
            step = 3;
        } else if (this.pixelsLength % 499 != 0) {
            step = 1497;
        } else if (this.pixelsLength % 491 != 0) {
            step = 1473;
        } else if (this.pixelsLength % 487 != 0) {
            step = 1461;
        } else {
            step = 1509;
        }
        int pos = 0;

        int radiusRaw = radius * 64;
        int i = 0;
        while (i < samplepixels) {
            // Shifted left 4 to match the neurons' 16x scale.
            int r = (p[pos] & 0xFF) << 4;
            int g = (p[(pos + 1)] & 0xFF) << 4;
            int b = (p[(pos + 2)] & 0xFF) << 4;

            int j = findWinner(r, g, b);

            alterSingle(alpha, j, r, g, b);
            if (radius != 0) {
                alterNeighbours(radius, j, r, g, b);
            }
            pos += step;
            if (pos >= pLength) {
                pos -= this.pixelsLength;
            }
            i++;
            // Fewer than 100 samples would make delta 0, which the modulus below cannot take.
            if (delta == 0) {
                delta = 1;
            }
            if (i % delta == 0) {
                // With alphaDecay 30, the first update gives alpha 1024 - 34 = 990, radiusRaw 2048
                // - 68 = 1980 and radius 1980 >> 6 = 30.
                alpha -= alpha / this.alphaDecay;
                radiusRaw -= radiusRaw / 30;
                radius = radiusRaw >> 6;
                // A radius of 1 reaches no neighbour, so it becomes 0 and alterNeighbours is
                // skipped.
                if (radius <= 1) {
                    radius = 0;
                }
                for (j = 0; j < radius; j++) {
                    // Weights now scale with the current alpha, so neighbour pull fades with the
                    // winner's.
                    this.radiusPower[j] = (alpha * ((radius * radius - j * j) * 256 / (radius * radius)));
                }
            }
        }
    }

    /**
     * Returns colours to 0-255 scale and stamps each neuron's current slot into slot 3 before
     * buildNetIndex reorders them.
     */
    private void deflateNeurons() {
        for (int i = 0; i < 256; i++) {
            neurons[i][0] >>= 4;
            neurons[i][1] >>= 4;
            neurons[i][2] >>= 4;
            neurons[i][3] = i;
        }
    }

    /**
     * Searches outward from netIndex[g] in both directions. Since neurons are sorted by green, a
     * direction stops once the green gap alone reaches bestd; red is added and checked before blue
     * to skip hopeless candidates. Returns slot 3, the palette position, or -1 if nothing scores
     * below 1000.
     */
    public int indexOf(int r, int g, int b) {
        int bestd = 1000;
        int best = -1;
        int i = this.netIndex[g];
        int j = i - 1;

        while ((i < 256) || (j >= 0)) {
            if (i < 256) {
                int[] p = this.neurons[i];
                int dist = p[1] - g;
                if (dist >= bestd) {
                    i = 256;
                } else {
                    i++;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int a = p[0] - r;
                    if (a < 0) {
                        a = -a;
                    }
                    dist += a;
                    if (dist < bestd) {
                        a = p[2] - b;
                        if (a < 0) {
                            a = -a;
                        }
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] p = this.neurons[j];
                int dist = g - p[1];
                if (dist >= bestd) {
                    j = -1;
                } else {
                    j--;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int a = p[0] - r;
                    if (a < 0) {
                        a = -a;
                    }
                    dist += a;
                    if (dist < bestd) {
                        a = p[2] - b;
                        if (a < 0) {
                            a = -a;
                        }
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * deflateNeurons must stamp slot 3 before buildNetIndex sorts, and buildColorMap reads that
     * stamp.
     */
    public byte[] quantize() {
        learn();

        deflateNeurons();

        buildNetIndex();

        return buildColorMap();
    }
}
