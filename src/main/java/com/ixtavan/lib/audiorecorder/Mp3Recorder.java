/*
 * Encodes microphone PCM to an MP3 file through jump3r's encoder core, which this class wires and
 * drives itself. Recorder calls open once, then write for each buffer, then close once after the
 * last write. open builds and links the encoder modules, sets mono 32 kbit/s at Recorder's sample
 * rate, and opens the output stream. write cuts each buffer into frame-sized runs of samples and
 * appends whatever MP3 bytes the encoder returns. close flushes the encoder's buffered audio, then
 * frees the encoder and the stream.
 */
package com.ixtavan.lib.audiorecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the PCM to MP3 (32 kbit/s mono) with jump3r, a pure-Java LAME port. Its encoder core is
 * used directly: jump3r's LameEncoder describes its input with javax.sound.sampled, which the JVM
 * has and Android's runtime lacks.
 */
public class Mp3Recorder extends Recorder {
    /** samples per encoder call: one MPEG frame */
    private static final int CHUNK = 1152;
    private Lame lame;
    private LameGlobalFlags flags;
    private final int[] samples = new int[CHUNK];
    /**
     * Output room per encoder call by the 1.25 × samples + 7200 rule: 1152 samples give 1440 +
     * 7200 = 8640 bytes.
     */
    private final byte[] mp3 = new byte[CHUNK * 5 / 4 + 7200];
    private OutputStream out;

    @Override
    public String getFileType() {
        return ".mp3";
    }

    @Override
    protected void open(File file) throws IOException {
        lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        // Links each module to the modules it uses. All of these calls come before lame_init
        // below.
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);
        // The flags set between lame_init and lame_init_params take effect at lame_init_params.
        flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = SAMPLE_RATE;
        flags.mode = MPEGMode.MONO;
        flags.brate = 32;
        flags.quality = 5;
        id3.id3tag_init(flags);
        // Turned off after id3tag_init, so the tag is not added on its own.
        flags.write_id3tag_automatic = false;
        flags.findReplayGain = true;
        lame.lame_init_params(flags);
        // Opened last; if this throws, Recorder.start releases the microphone and reports
        // START_FAILED.
        out = new FileOutputStream(file);
    }

    @Override
    protected void write(byte[] pcm, int size) throws IOException {
        // Steps 2304 bytes (1152 samples) at a time. A 3200-byte buffer gives one run of 1152
        // samples and then one of (3200 − 2304) / 2 = 448. An odd trailing byte is dropped by the
        // division.
        for (int at = 0; at < size; at += CHUNK * 2) {
            int n = Math.min(CHUNK, (size - at) / 2);
            for (int i = 0; i < n; i++) {
                // 16-bit little-endian sample, scaled to the encoder's 32-bit range
                samples[i] = ((pcm[at + 2 * i] & 0xff) | (pcm[at + 2 * i + 1] << 8)) << 16;
            }
            // Writes only the byte count the encoder returns, which can be 0 while a frame is
            // still being filled.
            out.write(mp3, 0, lame.lame_encode_buffer_int(flags, samples, samples, n, mp3, 0, mp3.length));
        }
    }

    @Override
    protected void close() throws IOException {
        try {
            // The flush returns the audio the encoder still holds. finally frees the encoder and
            // closes the file even when the flush or the write throws.
            out.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
        } finally {
            lame.lame_close(flags);
            out.close();
        }
    }
}
