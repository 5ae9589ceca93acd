// Stand-in for Walle (com.meituan.android.walle, Meituan's channel reader; not served by a registry).
// Reads the channel that the packaging step writes into the APK Signing Block (ID 0x71777777, a JSON
// object with a "channel" key) of the installed APK.
package com.meituan.android.walle;

import android.content.Context;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {}

    /** The channel of the installed APK, or null when it carries none or can't be read. */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readBlock(apk, CHANNEL_BLOCK_ID);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readBlock(RandomAccessFile apk, int id) throws Exception {
        long length = apk.length();
        // End of Central Directory: 22 bytes plus a comment of at most 65535 bytes.
        for (long eocd = length - 22; eocd >= Math.max(0, length - 22 - 65535); eocd--) {
            apk.seek(eocd);
            if (Integer.reverseBytes(apk.readInt()) != 0x06054b50) continue;
            apk.seek(eocd + 16);
            long centralDir = Integer.toUnsignedLong(Integer.reverseBytes(apk.readInt()));
            byte[] footer = new byte[24];
            apk.seek(centralDir - 24);
            apk.readFully(footer);
            ByteBuffer f = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            long blockSize = f.getLong(0);
            if (!new String(footer, 8, 16, StandardCharsets.US_ASCII).equals("APK Sig Block 42")) return null;
            byte[] pairs = new byte[(int) (blockSize - 24)];
            apk.seek(centralDir - blockSize);
            apk.readFully(pairs);
            ByteBuffer b = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (b.remaining() >= 12) {
                long pairLength = b.getLong();
                int pairId = b.getInt();
                int valueLength = (int) (pairLength - 4);
                if (pairId == id) return new String(pairs, b.position(), valueLength, StandardCharsets.UTF_8);
                b.position(b.position() + valueLength);
            }
            return null;
        }
        return null;
    }
}
