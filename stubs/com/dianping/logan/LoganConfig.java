// Stand-in for Logan (com.dianping.logan, Meituan-Dianping's file logger; not served by a registry).
package com.dianping.logan;

/** Where the log files go and how long / how large they may grow. */
public final class LoganConfig {
    String cachePath;
    String path;
    long maxFileBytes = 10L * 1024 * 1024;
    long keepDays = 7;

    public static final class Builder {
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) { config.cachePath = cachePath; return this; }

        public Builder setPath(String path) { config.path = path; return this; }

        /** Key and IV of Logan's encryption; this stand-in writes plain text and keeps neither. */
        public Builder setEncryptKey16(byte[] key) { return this; }

        public Builder setEncryptIV16(byte[] iv) { return this; }

        /** Days a day file is kept. */
        public Builder setDay(long days) { config.keepDays = days; return this; }

        /** Largest size of one day file, in MB; writes beyond it are dropped. */
        public Builder setMaxFile(long megabytes) { config.maxFileBytes = megabytes * 1024 * 1024; return this; }

        public LoganConfig build() { return config; }
    }
}
