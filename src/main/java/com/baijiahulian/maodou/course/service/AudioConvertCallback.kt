/*
 * Handles the result of one audio mix for the item at position index. On a non-null path it builds
 * a question key from opusId and the question and section numbers at that index, then converts the
 * opus's item video with that audio into a wav in the record directory. Each outcome counts the
 * shared latch down once, so a waiter knows when all items are done.
 */
package com.baijiahulian.maodou.course.service

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.camera.utils.AudioMixer
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.utils.FileUtils2
import java.io.File
import java.util.HashMap
import java.util.List
import java.util.concurrent.CountDownLatch

private class AudioConvertCallback(
    private val latch: CountDownLatch,
    private val opusId: Int,
    private val index: Int,
    private val resultMap: HashMap<Int, Int>,
    private val sectionNos: List<Int>,
    private val questionNos: List<Int>,
    private val audioPaths: MutableList<String>
) : AudioMixer.Callback {
    override fun onSuccess(path: String?) {
        if (path == null) {
            latch.countDown()
            return
        }
        path?.let {
            val qno = FileUtils2.getQuestionKey(
                Question(
                    0,
                    opusId,
                    questionNos[index].toInt(),
                    "",
                    sectionNos[index].toInt()
                )
            )

            // For a key k, the output file is named zip_k.wav.
            val qno2 = "zip_" + qno + ".wav"
            val audioOutputPath = FileUtils2.getRecordDir().toString() + File.separator + qno2

            AudioMixer.convert(
                FileUtils2.getItemMp4Path(
                    opusId
                ), path, audioOutputPath,
                object : AudioMixer.Callback {
                    override fun onSuccess(path: String?) {

                        path?.let {
                            // Only successful conversions are added, in the order their callbacks
                            // fire rather than by index.
                            audioPaths.add(path)
                        }

                        latch.countDown()
                    }

                    override fun onFailure() {
                        latch.countDown()
                    }

                })
        }
    }

    override fun onFailure() {
        LoganUtils.logDebug("MediaTaskService", "on fail")
        latch.countDown()
    }
}
