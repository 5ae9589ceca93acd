/*
 * Captures List<ReciteReportItem> as a runtime type so that Gson can parse report arrays.
 */
package com.baijiahulian.maodou.learntools.ui

import com.baijiahulian.maodou.learntools.question.ReciteReportItem
import com.google.gson.reflect.TypeToken

class ReciteReportTypeToken : TypeToken<List<ReciteReportItem>>()
