/*
 * Mixes the paths in audios down toward the first entry, walking from the last index to index 1.
 * Each pair of adjacent entries is mixed only when both paths are non-empty and both files exist
 * with non-zero length. The mix goes into a temp wav in tempOutputFolder, and its path overwrites
 * audios[i - 1]. The caller's list is therefore mutated, and when every pair qualifies, index 0
 * ends up holding the mix of all the inputs.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.camera.utils.AudioMixer
import java.io.File

/**
 * 从后往前两两合并音频，合并结果写回前一项
 */
class AudioMixTask(
    private val audios: MutableList<String>,
    private val tempOutputFolder: File
) {

    suspend fun mixAudio() {
        // With three entries, i = 2 mixes [2] and [1] into 2_temp.wav stored at [1]. Then i = 1
        // mixes that file with [0] into 1_temp.wav stored at [0].
        for (i in audios.size - 1 downTo 1) {
            if (audios[i].isNotEmpty() && audios[i - 1].isNotEmpty()) {
                val list = mutableListOf<String>()

                val au1 = File(audios[i])
                val au2 = File(audios[i - 1])

                if (au1.exists() && au2.exists() && au1.length() != 0L && au2.length() != 0L) {
                    list.add(audios[i])
                    list.add(audios[i - 1])

                    val output =
                        File(tempOutputFolder.absolutePath + File.separator + "${i}_temp.wav")

                    AudioMixer.mix(list, output.absolutePath)

                    audios[i - 1] = output.absolutePath
                } else {
                    // A skipped pair leaves audios[i - 1] as it was, so a mix already accumulated
                    // at audios[i] is not carried any further down the list.
                    LoganUtils.instance.logDebug(
                        "QVideoReadPoemContainerView",
                        "AU1 : ${!au1.exists()} || AU2 : ${!au2.exists()} ||  AU1 LENGTH : ${au1.length() == 0L} || AU2 LENGTH : ${au2.length() == 0L}"
                    )
                }
            }
        }
    }
}
