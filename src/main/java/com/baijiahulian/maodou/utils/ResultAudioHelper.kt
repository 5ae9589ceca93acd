/*
 * Maps a result type code, plus a variant for type 1, to an audio file name; any unlisted type
 * gives an empty string.
 */
package com.baijiahulian.maodou.utils

class ResultAudioHelper {
    companion object {
        fun getResultAudioFile(type : Int ,variant:Int) : String {
            return when(type) {
                1 ->{
                    // Only variant 0 picks the first file; any other variant, such as 1 or -1,
                    // gives the same file as type 8.
                    if(variant == 0)
                        "result_video_7.mp3"
                    else
                        "result_video2_8.mp3"
                }
                2 -> "result_literacy_9.mp3"
                3 -> "result_pass_through_10.mp3"
                5 -> "result_record_13.mp3"
                6 -> "result_picturebook_11.mp3"
                8 -> "result_video2_8.mp3"
                20 -> "result_follow_read_12.mp3"
                else -> ""
            }
        }
    }
}
