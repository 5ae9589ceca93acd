/*
 * Chooses the cache directory for downloads. The external cache is used when external storage
 * reports MEDIA_MOUNTED, and the app's internal cache is used otherwise. tempDir is a fixed
 * subfolder under whichever directory is chosen. Both directories come from ApplicationHolder, so
 * its lookup must succeed first.
 */
package com.valravia.xzkit.core.file

import android.os.Environment
import com.valravia.xzkit.core.app.ApplicationHolder
import com.lantelor.logging.Logger
import java.io.File

class FileManager {
    companion object FileManagerCompanion {
        fun getCacheDir(): File {
            // externalCacheDir can itself be null even when mounted, which also falls back to the
            // internal cache.
            return getExternalCacheDirOrNull() ?: ApplicationHolder.getApplication().cacheDir
        }

        /**
         * Where downloads are written before they are renamed to their target; callers create it.
         */
        fun tempDir(): File = File(getCacheDir(), "xzkit_tmp")

        private fun isSdCardMounted(): Boolean {
            return try {
                val state = Environment.getExternalStorageState()
                state != null && state == Environment.MEDIA_MOUNTED
            } catch (e: Exception) {
                Logger.error("XZFileManager") {
                    "hasSDCardMounted error " + e.localizedMessage
                }
                // Any failure reading the storage state is treated as not mounted, so the internal
                // cache is used.
                false
            }
        }

        private fun getExternalCacheDirOrNull(): File? {
            return when {
                isSdCardMounted() -> ApplicationHolder.getApplication().externalCacheDir
                else -> null
            }
        }
    }
}
