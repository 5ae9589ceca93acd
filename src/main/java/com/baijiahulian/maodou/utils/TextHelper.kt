/*
 * Holds text helpers: one masks a phone number, and one maps an index counted over non-punctuation
 * characters back to a position in the full string. findIndexSkippingPunctuation relies on
 * isPunctuationOrSpace to decide which characters are skipped.
 */
package com.baijiahulian.maodou.utils

import android.text.TextUtils

object TextHelper {
    fun maskPhone(phone: String):String{
        return try {
            // Replaces characters 3 to 6, so 12345678901 becomes 123xxxx8901; strings shorter than
            // 7 throw and are returned unchanged.
            phone.replaceRange(3,7,"xxxx")
        }catch (e:Exception){
            phone
        }
    }

    fun isPunctuationOrSpace(c:Char): Boolean {
        val ub = Character.UnicodeBlock.of(c);
        return ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || ub === Character.UnicodeBlock.VERTICAL_FORMS
                || Character.isSpaceChar(c);
    }

    /**
     * 跳过标点符号去查找真正的索引
     */
    fun findIndexSkippingPunctuation(body: String, index: Int): Int {
        if (TextUtils.isEmpty(body))
            return -1
        val length = body.length;
        var skip = 0;
        for(i in 0 until length) {
            if (isPunctuationOrSpace(body[i])) {
                skip++
            } else {
                // skip counts the punctuation and spaces seen so far, so i minus skip is the
                // character's rank among the other characters. For "a, b" with index 1, at 'b' i
                // is 3 and skip is 2, so it returns 3.
                if (skip + index == i) {
                    return i;
                }
            }
        }
        // Reached when index is negative or not less than the number of non-punctuation
        // characters.
        return -1;
    }
}
