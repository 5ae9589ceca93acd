/*
 * Declares how picture-book data is handed to a Cocos web view: one loader for a CWCocosWebView,
 * and a v3 loader for a plain WebView that also takes a session, a question and a heart flag.
 * Implementers must provide both loaders, while the course-data hand-off and stopEvaluating do
 * nothing unless overridden.
 */
package com.baijiahulian.maodou.course.cocosbridge

import android.webkit.WebView
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.valravia.lantelor.study.ui.cocos.CWCocosWebView
import java.util.ArrayList

interface CocosAction {

    /**
     * 给cocos传入数据的接口
     */
    fun loadPictureBook(webView: CWCocosWebView, baseUrl: String, picturebook: String)
    // v3 的启动方式
    fun loadPictureBookV3(webView: WebView, baseUrl: String, picturebook: String, session: Session, question: Question, needHeart: Boolean)
    // 给 cocos 的数据
    fun addDataForCocos(courseData: ArrayList<CourseModelV3>, courseMap: ArrayList<CardBean>) {}

    fun stopEvaluating() {}

}
