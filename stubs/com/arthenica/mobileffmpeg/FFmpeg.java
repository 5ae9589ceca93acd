// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg, not served by a registry): the
// real class runs commands in a native FFmpeg build for Android, which cannot load on the JVM.
// Here there is no FFmpeg engine: every command ends with return code 1, and its output line says
// so; executeAsync answers on a background thread as the real one does.
package com.arthenica.mobileffmpeg;

import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong(3000);

    private FFmpeg() {}

    public static int execute(String command) {
        return run(executionIds.incrementAndGet(), command);
    }

    public static long executeAsync(final String command, final ExecuteCallback callback) {
        final long id = executionIds.incrementAndGet();
        Thread thread = new Thread(() -> {
            int rc = run(id, command);
            if (callback != null) {
                callback.apply(id, rc);
            }
        }, "mobile-ffmpeg-" + id);
        thread.start();
        return id;
    }

    private static int run(long id, String command) {
        Config.log(id, "no FFmpeg engine in this build, not run: " + command);
        return 1;
    }
}
