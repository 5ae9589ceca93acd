/*
 * Derives start and end times for a speech result from its per-word frame ranges, each scaled by
 * 10.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.lib.speech.result.SpeechResult

class SpeechFrameRangeHelper {
    companion object{
        // Earliest non-zero word start and latest word end (frame index * 10),
        // falling back to the whole result's frame range when no word gives one
        fun getSpeechBounds(result:SpeechResult):Pair<Int,Int>{
            var start = -1
            var end = -1
            result.wordInfos.forEach {
                // The first word sets start even when its frame start is 0, and a 0 then stays,
                // because no later value is below it.
                if(start<0){
                    start = it.baseInfo.frameRange.start*10
                }

                // Example: word starts 12, 5, 9 give 120, then 50, and 90 is not smaller, so start
                // ends at 50.
                if(start == -1 || (start > it.baseInfo.frameRange.start*10&& (it.baseInfo.frameRange.start != 0))){
                    start = it.baseInfo.frameRange.start*10
                    LoganUtils.logDebug("QVideoReadPoemView", "start is : $start")
                }
                if(end<it.baseInfo.frameRange.end*10){
                    end = it.baseInfo.frameRange.end*10
                    LoganUtils.logDebug("QVideoReadPoemView", "end is : $end")
                }
            }
            // With an empty wordInfos list both values are still -1, so the whole result's range
            // is used.
            if(start == -1){
                start = result.baseInfo.frameRange.start*10
            }
            if(end == -1){
                end = result.baseInfo.frameRange.end*10
            }
           return Pair(start,end)
        }
    }
}
