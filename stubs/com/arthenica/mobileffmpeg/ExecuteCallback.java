// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg, native FFmpeg build; see FFmpeg.java).
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
