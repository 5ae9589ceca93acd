package com.ixtavan.lib.speech.config;

import java.io.File;

/**
 * Checks a config before an evaluation starts: 0 when it can run, else 2002.
 */
public class RequestValidator {
    public static final int INVALID_CONFIG = 2002;

    public int validate(SpeechConfig config) {
        if (config == null) {
            return INVALID_CONFIG;
        }
        // the recorder records mono only
        if (config.getChannelCount() != 1) {
            return INVALID_CONFIG;
        }
        String path = config.getAudioPath();
        if (path != null && path.length() > 0) {
            File dir = new File(path).getAbsoluteFile().getParentFile();
            if (dir == null || !dir.isDirectory()) {
                return INVALID_CONFIG;
            }
        }
        return 0;
    }
}
