/*
 * Checks SpeechFrameRangeHelper.getSpeechBounds, which turns frame ranges in a parsed SpeechResult
 * into millisecond bounds. Also checks TextHelper's index lookup, which skips punctuation and
 * spaces, and its phone masking.
 */
package com.baijiahulian.maodou.utils

import com.google.gson.Gson
import com.ixtavan.lib.speech.result.SpeechResult
import org.junit.Assert.assertEquals
import org.junit.Test

class SpeechTextHelperTest {

    /**
     * Builds the JSON with an overall frame_range of 5..90 and one word per pair, then parses it
     * with Gson.
     */
    private fun result(vararg words: Pair<Int, Int>) = Gson().fromJson(
        "{\"base_info\":{\"frame_range\":{\"start\":5,\"end\":90}},\"word_infos\":[" +
            words.joinToString(",") { "{\"base_info\":{\"frame_range\":{\"start\":${it.first},\"end\":${it.second}}}}" } + "]}",
        SpeechResult::class.java)

    @Test
    fun speechBoundsSpanTheEarliestNonZeroStartToTheLatestEndInMilliseconds() {
        // Each frame is 10 ms. Starts 12 and 8 give 80, and ends 30 and 25 give 300. In the second
        // case a later word starting at 0 is passed over (min of 9 and 7 is 70). When the first
        // word starts at 0, the start stays 0. With no words, the overall 5..90 gives 50..900.
        assertEquals(Pair(80, 300), SpeechFrameRangeHelper.getSpeechBounds(result(12 to 30, 8 to 25)))
        assertEquals(Pair(70, 250), SpeechFrameRangeHelper.getSpeechBounds(result(9 to 20, 0 to 25, 7 to 12)))
        assertEquals(Pair(0, 200), SpeechFrameRangeHelper.getSpeechBounds(result(0 to 20, 4 to 10)))
        assertEquals(Pair(50, 900), SpeechFrameRangeHelper.getSpeechBounds(result()))
    }

    @Test
    fun indexesCountOnlyCharactersThatAreNotPunctuationOrSpace() {
        // The counted characters are 床0 前1 明3 月4 光6. The comma, space and full stop are skipped,
        // so count 2 maps to 3, count 4 maps to 6, and count 5 runs past the end, giving -1.
        val line = "床前，明月 光。"
        assertEquals(0, TextHelper.findIndexSkippingPunctuation(line, 0))
        assertEquals(3, TextHelper.findIndexSkippingPunctuation(line, 2))
        assertEquals(6, TextHelper.findIndexSkippingPunctuation(line, 4))
        assertEquals(-1, TextHelper.findIndexSkippingPunctuation(line, 5))
        assertEquals(-1, TextHelper.findIndexSkippingPunctuation("", 0))
        // An 11-digit number keeps its first 3 and last 4 digits with xxxx between. A 5-character
        // string comes back unchanged.
        assertEquals("138xxxx5678", TextHelper.maskPhone("13812345678"))
        assertEquals("12345", TextHelper.maskPhone("12345"))
    }
}
