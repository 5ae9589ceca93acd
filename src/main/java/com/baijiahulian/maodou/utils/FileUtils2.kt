/*
 * Stateless file helpers: directory creation and recursive deletion, several byte-copy routines
 * (stream loop, NIO channel transfer, asset extraction), UTF-8 text reading, free-space lookup,
 * and a family of path builders. The copy and read helpers catch their own exceptions and print
 * them. They report failure through a false return or partial text rather than throwing. Path
 * builders compose from one another, most rooted in the app's internal files directory under the
 * current user id, and the recording-video ones also under the current course id. So a path
 * reflects whichever user and course are current at the moment it is built.
 */
package com.baijiahulian.maodou.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.os.StatFs
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ApplicationHolder
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.channels.FileChannel

object FileUtils2 {

    /**
     * Returns true when the path already is a directory, false when it exists as a plain file,
     * otherwise the result of mkdirs, which also creates missing parents.
     */
    fun ensureDirectory(file: File): Boolean {
        if (file.exists()) {
            return file.isDirectory
        }
        return file.mkdirs()
    }

    fun loadDrawable(context: Context, filePath: String): Drawable {
        // Decodes the whole file with default options, so no downsampling is applied to large
        // images.
        return BitmapDrawable(context.resources, BitmapFactory.decodeFile(filePath))
    }

    /**
     * Deletes depth-first: a file is removed directly; otherwise each child is deleted recursively
     * before the directory itself, since a non-empty directory cannot be removed.
     */
    fun deleteDirectory(path: String?) {
        val file = File(path)
        when {
            file.isFile -> file.delete()
            else -> {
                // listFiles yields null when the path is not a listable directory (for example
                // missing or unreadable); a single delete is still attempted and logged.
                val files = file.listFiles()
                if (files == null) {
                    file.delete()
                    LoganUtils.logDebug("dch", "deleteDir删除空文件夹: ")
                } else {
                    files.forEach {
                        deleteDirectory(it.absolutePath)
                    }
                    file.delete()
                }
            }
        }
    }

    /**
     * Copies in 1444-byte chunks and returns false both when the source is missing and when any
     * exception occurs, so callers cannot tell the two apart; FileOutputStream creates or
     * truncates the target.
     */
    suspend fun copyFileSuspend(pathFrom: String?, pathTo: String?): Boolean {
        try {
            if (File(pathFrom).exists()) {
                FileInputStream(pathFrom).use { fis ->
                FileOutputStream(pathTo).use { fos ->
                val bytes = ByteArray(1444)
                var num = 0
                // read returns the count filled or -1 at end of stream; only the filled count is
                // written, so a final short chunk (e.g. 100 of 1444 bytes) is copied without stale
                // bytes.
                num = fis.read(bytes)
                while (num != -1) {
                    fos.write(bytes, 0, num)
                    num = fis.read(bytes)
                }
                fos.flush()
                }
                }
                return true
            } else {
                return false
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }

    }

    /**
     * Copies with a single FileChannel.transferTo call from offset 0 for the source's full size.
     * Any existing output is deleted and recreated first; a failure to create it is only printed,
     * and the later FileOutputStream open decides the outcome. Returns false on null arguments or
     * any I/O error.
     */
    fun copyFileViaChannel(inFile: File?, outFile: String?): Boolean {
        if (inFile == null || outFile == null) {
            return false
        }
        val outFile2 = File(outFile)
        //若输出文件存在，删除之，重新创建输出文件
        if (outFile2.exists()) {
            outFile2.delete()
        }
        try {
            outFile2.createNewFile()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        var inputChannel: FileChannel? = null
        var outputChannel: FileChannel? = null
        // The channels are declared outside the try so the finally block can close whichever ones
        // were opened before an error.
        return try {
            inputChannel = FileInputStream(inFile).channel
            outputChannel = FileOutputStream(outFile2).channel
            //使用java nio 的transferTo函数复制文件
            inputChannel!!.transferTo(0, inputChannel.size(), outputChannel!!)
            true
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
            false
        } catch (ex: IOException) {
            ex.printStackTrace()
            false
        } finally {
            try {
                inputChannel?.close()
                outputChannel?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Performs the same steps as copyFileViaChannel, line for line.
     */
    fun copyFileViaChannelSafe(inFile: File?, outFile: String?): Boolean {
        if (inFile == null || outFile == null) {
            return false
        }
        val outFile2 = File(outFile)
        //若输出文件存在，删除之，重新创建输出文件
        if (outFile2.exists()) {
            outFile2.delete()
        }
        try {
            outFile2.createNewFile()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        var inputChannel: FileChannel? = null
        var outputChannel: FileChannel? = null
        return try {
            inputChannel = FileInputStream(inFile).channel
            outputChannel = FileOutputStream(outFile2).channel
            //使用java nio 的transferTo函数复制文件
            inputChannel!!.transferTo(0, inputChannel.size(), outputChannel!!)
            true
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
            false
        } catch (ex: IOException) {
            ex.printStackTrace()
            false
        } finally {
            try {
                inputChannel?.close()
                outputChannel?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }

    private fun isExternalStorageMounted(): Boolean {
        // Free space is reported only when the state is exactly mounted; a read-only mount counts
        // as unavailable and yields -1.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 获取外部存储空间剩余大小(mb)，未挂载时返回-1
     */
    fun getExternalFreeSpaceMb(): Long {
        var availableCount = -1L

        if (isExternalStorageMounted()) {
            val path = Environment.getExternalStorageDirectory().path
            val stat = StatFs(path)
            val blockSize = stat.blockSizeLong
            // Integer arithmetic truncates: 1,000,000 available blocks of 4096 bytes are
            // 4,096,000,000 bytes, which divides down to 3906 MB, not 3906.25.
            availableCount = stat.availableBlocksLong * blockSize / 1024 / 1024
        }

        return availableCount
    }


    /**
     * Decodes as UTF-8 in 1024-char chunks. On any error the exception is logged, and whatever
     * text was read so far, possibly empty, is returned.
     */
    fun readTextFile(path: String?): String {
        val baos = StringBuilder()
        try {
            FileInputStream(path).use { inputStream ->
                val reader = InputStreamReader(inputStream, Charsets.UTF_8)
                val buffer = CharArray(1024)
                var read = reader.read(buffer)
                while (read > 0) {
                    baos.append(buffer, 0, read)
                    read = reader.read(buffer)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            LoganUtils.logDebug("FileUtils", ex.message.toString())
        }

        return baos.toString()
    }

    /**
     * Copies the named asset to the same name under filesDir when the target is absent or zero
     * length, and returns the target File either way. An IOException from opening the asset or the
     * output stream propagates to the caller, since both happen before the try.
     */
    fun copyAssetToFilesDir(context: Context, fileName: String): File {
        val filesDir = context.filesDir
        val filePath = filesDir.absolutePath + File.separator + fileName
        val file = File(filePath)
        val inputStream = context.assets.open(fileName)
        val outputStream = FileOutputStream(file)
        try {
            if (!file.exists() || file.length() == 0L) {
                copyStream(inputStream, outputStream)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        } finally {
            outputStream.flush()
            inputStream.close()
            outputStream.close()
        }

        return file
    }

    /**
     * Copies one byte per read and write call until -1, and closes both streams through use. Any
     * Throwable is printed and swallowed, so a partial copy is not reported.
     */
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        try {
            inputStream.use { inputStream1 ->
                outputStream.use { outputStream1 ->
                    while (true) {
                        val input = inputStream1.read()
                        if (input == -1) {
                            break
                        }
                        outputStream1.write(input)
                    }
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

    }

    /**
     * Returns the app-specific external files directory with a trailing separator, so callers
     * append names directly.
     */
    fun getExternalFilesRoot(): String {
        return ApplicationHolder.getApplication().getExternalFilesDir(null)?.absolutePath + File.separator
    }

    //记忆钉扩展外部目录
    fun getMemoryDir(): String {
        // Unlike the other directory helpers, this path ends with a separator, e.g. <external
        // root>/42/memory/ for user id 42.
        return getExternalFilesRoot() + AuthManager.instance.userId + "/memory" + File.separator

    }

    //小看录文件目录
    fun getSmallReadDir(): String {
        // Per-user internal path with no trailing separator, e.g. <filesDir>/42/small_read.
        return ApplicationHolder.getApplication().getFilesDir()
            .getPath() + File.separator + AuthManager.instance.userId + "/small_read"
    }

    //录音文件目录
    fun getRecordDir(): String {
        return ApplicationHolder.getApplication().getFilesDir()
            .getPath() + File.separator + AuthManager.instance.userId + "/record"
    }

    //follow_me 文件根目录
    fun getFollowMeDir(): String {
        return ApplicationHolder.getApplication().getFilesDir().getPath() + File.separator + AuthManager.instance
            .userId + "/follow_me"
    }

    /**
     * Returns a bare file name, not a path: the prefix plus the current epoch milliseconds, e.g.
     * AndroidRecordFile_<millis>.wav; two calls within the same millisecond give the same name.
     */
    fun newRecordFileName(): String {
        return getRecordFilePrefix() + System.currentTimeMillis() + ".wav"
    }

    /**
     * Names are built order_type_id, e.g. questionOrder 3, qTypeId 12, questionId 456 gives
     * 3_12_456.wav; the v3 overload and getAudioFileNameByIds build the same text.
     */
    fun getAudioFileName(question: Question): String {
        return "${question.questionOrder}_${question.qTypeId}_${question.questionId}.wav"
    }

    fun getAudioFileName(question: com.baijiahulian.maodou.course.v3.Question): String {
        return "${question.questionOrder}_${question.qTypeId}_${question.questionId}.wav"
    }

    /**
     * Parameters arrive as id, type, order, but the name is written order first to match
     * getAudioFileName.
     */
    fun getAudioFileNameByIds(questionId: Int, qTypeId: Int, questionOrder: Int): String {
        return "${questionOrder}_${qTypeId}_${questionId}.wav"
    }

    /**
     * Gives the same text as the audio file name without the .wav extension, e.g. 3_12_456.
     */
    fun getQuestionKey(question: com.baijiahulian.maodou.course.v3.Question): String {
        return "${question.questionOrder}_${question.qTypeId}_${question.questionId}"
    }

    fun getQuestionKeyByIds(questionId: Int, qTypeId: Int, questionOrder: Int): String {
        return "${questionOrder}_${qTypeId}_${questionId}"
    }

    /**
     * Keyed by question id alone, e.g. <record dir>/456_delay.wav, so questions sharing an id
     * share this file.
     */
    fun getDelayAudioPathByQuestion(question: com.baijiahulian.maodou.course.v3.Question): String {
        return getRecordDir() + File.separator + "${question.questionId}_delay.wav"
    }

    fun getDelayAudioPath(questionId: Int): String {
        return getRecordDir() + File.separator + "${questionId}_delay.wav"
    }

    /**
     * A subdirectory of the record directory, e.g. <filesDir>/42/record/temp.
     */
    fun getTempDir(): String {
        return getRecordDir() + File.separator + "temp"
    }


    fun getRecordFilePrefix(): String {
        return "AndroidRecordFile_"
    }

    // 上课录屏相关
    fun getRecordVideoDir(): String {
        // Adds the current course id after the user id, e.g. <filesDir>/42/7/recordVideo for user
        // 42 and course 7; the original, crop, mix and cover paths below all hang off it.
        return ApplicationHolder.getApplication().getFilesDir()
            .getPath() + File.separator + AuthManager.instance.userId + File.separator +
            CourseInfoManager.instance.courseId + "/recordVideo"
    }

    fun getOriginalVideoDir(): String {
        return getRecordVideoDir() + File.separator + "original"
    }

    fun getOriginalVideoPath(question: com.baijiahulian.maodou.course.v3.Question): String {
        // Named id then type, e.g. 456_12.mp4, the reverse of the order-first audio names.
        return getOriginalVideoDir() + File.separator + "${question.questionId}_${question.qTypeId}.mp4"
    }

    fun getCropDir(): String {
        return getRecordVideoDir() + File.separator + "crop"
    }

    /**
     * The size_, time_ and scale_ prefixes keep the three processed variants of one question apart
     * in the shared crop directory.
     */
    fun getSizeScaledVideoPath(questionId: Int, qTypeId: Int): String {
        return getCropDir() + File.separator + "size_${questionId}_${qTypeId}.mp4"
    }

    fun getTimeCutVideoPath(questionId: Int, qTypeId: Int): String {
        return getCropDir() + File.separator + "time_${questionId}_${qTypeId}.mp4"
    }

    fun getScaledVideoPath(questionId: Int, qTypeId: Int): String {
        return getCropDir() + File.separator + "scale_${questionId}_${qTypeId}.mp4"
    }

    fun getMixDir(): String {
        return getRecordVideoDir() + File.separator + "mix"
    }

    fun getMixVideoPath(): String {
        return getMixDir() + File.separator + "mix.mp4"
    }

    fun getMixAudioDir(): String {
        return getRecordVideoDir() + File.separator + "mixAudio"
    }

    fun getMixAudioPath(): String {
        return getMixAudioDir() + File.separator + "mix.wav"
    }

    /**
     * The cover, cover image and mpeg4 files live in a per-question folder under the
     * recording-video directory.
     */
    fun getCoverVideoPath(questionId: Int): String {
        return getRecordVideoDir() + File.separator + "$questionId" + File.separator + "cover.mp4"
    }

    fun getCoverImagePath(questionId: Int): String {
        return getRecordVideoDir() + File.separator + "$questionId" + File.separator + "coverImage.mp4"
    }

    fun getMpeg4Path(questionId: Int): String {
        return getRecordVideoDir() + File.separator + "$questionId" + File.separator + "mpeg4.mp4"
    }


    /**
     * Follow-me item files sit in an item folder, e.g.
     * <filesDir>/42/follow_me/item/456_noAudio.mp4; the final video goes in a sibling result
     * folder.
     */
    fun getItemNoAudioPath(questionId: Int): String {
        return getFollowMeDir() + File.separator + "item" + File.separator + "${questionId}_noAudio.mp4";
    }

    fun getItemMp4Path(questionId: Int): String {
        return getFollowMeDir() + File.separator + "item" + File.separator + "${questionId}_mp4.mp4";
    }

    fun getFinalVideoPath(): String {
        return getFollowMeDir() + File.separator + "result" + File.separator + "finnly.mp4";
    }


}
