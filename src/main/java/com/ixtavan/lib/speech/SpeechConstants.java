/*
 * Integer codes for audio format, request type and level; EvaluationSession compares FORMAT_MP3
 * with the config format to choose a recorder.
 */
package com.ixtavan.lib.speech;

public class SpeechConstants {
    public static int FORMAT_WAV = 1;
    public static int FORMAT_MP3 = 5;

    public static int TYPE_DEFAULT = 0;
    public static int TYPE_SECOND = 2;

    public static int LEVEL_NONE = 0;
    public static int LEVEL_ONE = 1;
}
