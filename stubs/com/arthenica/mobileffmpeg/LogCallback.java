// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg, native FFmpeg build; see FFmpeg.java).
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
