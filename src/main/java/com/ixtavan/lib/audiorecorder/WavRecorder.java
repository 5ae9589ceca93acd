/*
 * Writes 16 kHz mono 16-bit PCM as a WAVE file. open writes a header with zero sizes, and each
 * write appends PCM and counts its bytes. close seeks back and rewrites the header with the real
 * sizes. int16 and int32 store the header fields little-endian.
 */
package com.ixtavan.lib.audiorecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a RIFF/WAVE file: a 44-byte header whose sizes are filled in on close, then the PCM.
 */
public class WavRecorder extends Recorder {
    private RandomAccessFile file;
    private long dataSize;

    @Override
    public String getFileType() {
        return ".wav";
    }

    @Override
    protected void open(File out) throws IOException {
        file = new RandomAccessFile(out, "rw");
        // Truncates any file already at this path, so no old bytes remain past the new data.
        file.setLength(0);
        dataSize = 0;
        file.write(header(0));
    }

    @Override
    protected void write(byte[] pcm, int size) throws IOException {
        file.write(pcm, 0, size);
        dataSize += size;
    }

    @Override
    protected void close() throws IOException {
        try {
            file.seek(0);
            file.write(header(dataSize));
        } finally {
            file.close();
        }
    }

    private static byte[] header(long dataSize) {
        // 16000 samples per second × 2 bytes = 32000 bytes per second.
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        ascii(h, 0, "RIFF");
        // Counts everything after this field: the remaining 36 header bytes plus the data. One
        // second (32000 bytes) gives 32036.
        int32(h, 4, 36 + dataSize);
        ascii(h, 8, "WAVE");
        ascii(h, 12, "fmt ");
        int32(h, 16, 16);        // fmt chunk size
        int16(h, 20, 1);         // PCM
        int16(h, 22, 1);         // mono
        int32(h, 24, SAMPLE_RATE);
        int32(h, 28, byteRate);
        int16(h, 32, 2);         // block align
        int16(h, 34, 16);        // bits per sample
        ascii(h, 36, "data");
        int32(h, 40, dataSize);
        return h;
    }

    private static void ascii(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void int16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void int32(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
