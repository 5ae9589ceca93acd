package com.ixtavan.lib.audiorecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the PCM to MP3 (32 kbit/s mono) with jump3r, a pure-Java LAME port. jump3r describes its
 * input with javax.sound.sampled.AudioFormat, which the JVM has and Android's runtime lacks.
 */
public class Mp3Recorder extends Recorder {
    private LameEncoder encoder;
    private OutputStream out;
    private byte[] mp3;

    @Override
    public String getFileType() {
        return ".mp3";
    }

    @Override
    protected void open(File file) throws IOException {
        encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        mp3 = new byte[encoder.getMP3BufferSize()];
        out = new FileOutputStream(file);
    }

    @Override
    protected void write(byte[] pcm, int size) throws IOException {
        int chunk = encoder.getPCMBufferSize();
        for (int at = 0; at < size; at += chunk) {
            int n = encoder.encodeBuffer(pcm, at, Math.min(chunk, size - at), mp3);
            out.write(mp3, 0, n);
        }
    }

    @Override
    protected void close() throws IOException {
        try {
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            encoder.close();
            out.close();
        }
    }
}
