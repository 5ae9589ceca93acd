/*
 * Serves two React Native calls. loadCourses checks each course's local resource and downloads any
 * that are missing, then reports one combined result through the JS callback. startChallenge turns
 * a course list into parcelable lists and opens the memory screen. resultMap, resultSent and
 * downloadTasks are shared between loadCourses, its main-thread subscribers and notifyDownFinish,
 * and every success or failure calls notifyDownFinish. loadCourses must reset that state before
 * any callback arrives, so results from an earlier list are not counted.
 */
package com.baijiahulian.maodou.rnlib.module

import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.data.repo.CourseRepository
import com.baijiahulian.maodou.rnlib.viewmodel.DownLoadModel
import com.baijiahulian.maodou.utils.FileUtils2
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class MemoryDelegate{

  companion object {
    private const val TAG = "MemoryDelegate"
  }

  /**
   * Performs the verify, load and download steps for each course.
   */
  private val downLoadModel = DownLoadModel(CourseRepository.getInstance())

  /**
   * Guards startChallenge against a second call that starts before the first one has finished
   * navigating.
   */
  private var challenging = false

  // courseId -> -1 pending, 1 success, 2 failure
  private var resultMap: MutableMap<Int, Int> = mutableMapOf()
  // Set once this list's result is sent: the JS callback takes a single call.
  private var resultSent = false
  /**
   * Every CourseBaseInfo built by loadCourses is appended here, and the list is not cleared
   * between calls.
   */
  private val courseList = arrayListOf<CourseBaseInfo>()

  /**
   * Download subscriptions keyed by courseId, so that exit or a failure report can cancel them. A
   * duplicate courseId replaces the earlier entry.
   */
  private val downloadTasks = mutableMapOf<Int, Disposable>()

  /**
   * Holds the check-and-load subscriptions from loadCourses, which are kept apart from the
   * download subscriptions.
   */
  private var compositeDisposable = CompositeDisposable()

  /**
   * Cancels only the download subscriptions. The entries stay in the map, and compositeDisposable
   * is left untouched.
   */
  fun exit() {
    LoganUtils.logDebug(TAG, "exit is called")
    for ((k, v) in downloadTasks.entries) {
      if (!v.isDisposed)
        v.dispose()
    }
  }

  //根据课程id判断本地有无有效资源，没有的话则下载。
  @ReactMethod
  fun loadCourses(array: ReadableArray?, promise: Callback) {
    AnalyticsTracker.trackEvent("memory_box_page_click_begin", "")
    // A null or empty list returns before any state is reset, and the callback is never invoked.
    if (array == null || array.size() == 0) {
      LoganUtils.logDebug(TAG, "记忆卡片列表为空")
      return
    }

    // Reset on each call so that results from an earlier list are not counted. Duplicate courseIds
    // share one entry, and a null item or one without a courseId counts as courseId 0.
    resultMap = mutableMapOf()
    resultSent = false
    for (i in 0 until array.size()) {
      val objectP = array.getMap(i)
      val courseId = optInt(objectP, "courseId")
      resultMap[courseId] = -1
    }
    LoganUtils.logDebug(TAG, "resultMap.size:${resultMap.size} array.size:${array.size()}")
    for (i in 0 until array.size()) {
      val objectP = array.getMap(i)
      val courseId = optInt(objectP, "courseId")
      val resourceUrl = optString(objectP, "resourceUrl") ?: ""
      val poemId = optInt(objectP, "poemId")
      val resourceVersion = optInt(objectP, "resourceVersion")
      if (!TextUtils.isEmpty(resourceUrl)) {

        // Keeps only the text after the last slash, so "a/b/c.zip" is stored as memory dir +
        // "c.zip".
        val pathStr = FileUtils2.getMemoryDir() + resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1)
        val courseBaseInfo = CourseBaseInfo(courseId, resourceUrl, pathStr, "${courseId}_$poemId", resourceVersion.toLong())
        courseList.add(courseBaseInfo)
        LoganUtils.logDebug(TAG, "courseBaseInfo:$courseBaseInfo")
        //检查本地有无有效资源
        val isValid = downLoadModel.verifyCourse(courseBaseInfo.name, courseBaseInfo.version)
        val disposable = Observable.just(1).subscribeOn(Schedulers.io()).map {
          LoganUtils.logDebug(TAG, "it:$it")
          LoganUtils.logDebug(TAG, "loadCourse:${Thread.currentThread().name}")
          downLoadModel.loadCourse(courseBaseInfo.name)
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
          LoganUtils.logDebug(TAG, "isValid:$isValid loadFlag:$it")
          if (isValid && it) {
            LoganUtils.logDebug(TAG, "本地资源有效")
            resultMap[courseId] = 1
            notifyDownFinish(promise)
          } else {
            // Removing ".zip" from the zip path gives the unpacked directory, which is deleted
            // before downloading again.
            FileUtils2.deleteDirectory(courseBaseInfo.zipPath.replace(".zip", ""))
            LoganUtils.logDebug(TAG, "本地资源无效")
            val downLoadTask = downLoadModel.downloadCourse(courseBaseInfo)
            val memorySize = FileUtils2.getExternalFreeSpaceMb()


            LoganUtils.logDebug(TAG, "initView memorySize: $memorySize")
            // With less than 200 MB free, the course is marked failed and the download task is
            // never subscribed.
            if (memorySize < 200) {
              showToast("存储空间不足，请清理磁盘空间后重试")
              resultMap[courseId] = 2
              notifyDownFinish(promise)
            } else {
              // If no task is returned, nothing updates this course's entry, so it stays -1.
              if (downLoadTask != null) {
                val newDisposable = downLoadTask.ioToMain()
                  .subscribe(ProgressConsumer, {
                    showToast("下载失败,请稍后重试")
                    resultMap[courseId] = 2
                    notifyDownFinish(promise)
                  }, {
                    resultMap[courseId] = 1
                    notifyDownFinish(promise)
                  })
                downloadTasks[courseId] = newDisposable
              }
            }
          }
        }, ErrorConsumer)
        disposable.addTo(compositeDisposable)
      } else {
        // An empty resourceUrl marks the course failed and stops the loop. Later items are not
        // processed and keep their -1 entry.
        LoganUtils.logDebug(TAG, "resourceUrl为空，直接报错")
        resultMap[courseId] = 2
        notifyDownFinish(promise)
        break
      }
    }
  }

  /**
   * Sends the combined result at most once. The map keeps insertion order, and the loop stops at
   * the first pending entry, so index counts the entries before it. Any failure seen before that
   * point sends state 0 at once and cancels all downloads. For example, {5:1, 7:2, 9:-1} gives
   * flag true and state 0, while {5:1, 7:-1, 9:2} stops at 7 with index 1 and sends nothing yet.
   */
  private fun notifyDownFinish(promise: Callback) {
    LoganUtils.logDebug(TAG, "notifyDownFinish is called")
    if (resultSent) return
    var flag = false
    var index = 0
    for ((_, state) in resultMap.entries) {
      if (state == -1) {
        LoganUtils.logDebug(TAG, "说明还有下载没有完成")
        break
      } else if (state == 2) {
        LoganUtils.logDebug(TAG, "已进行下载，但报错，下载失败")
        flag = true
      } else if (state == 1) {
        LoganUtils.logDebug(TAG, "已进行下载，未报错，下载成功")
      }
      index++
    }

    LoganUtils.logDebug(TAG, "index:${index}")

    if(flag){
      for ((_, v) in downloadTasks.entries) {
        v.dispose()
      }
      val json = JSONObject()
      json.put("state", 0)
      resultSent = true
      promise.invoke(json.toString())
      return
    }

    // Reached only with flag false, so index equal to the map size means every entry is 1 and
    // state 1 is sent.
    if (index == resultMap.size) {
      val json = JSONObject()
      if (flag) {
        json.put("state", 0)
      } else {
        json.put("state", 1)
      }
      LoganUtils.logDebug(TAG, "json:${json.toString()}")
      resultSent = true
      promise.invoke(json.toString())
    }
  }


  @ReactMethod
  fun startChallenge(objectP: ReadableMap) {
    LoganUtils.logDebug(TAG, "startChallenge startChallengeIsCalled:$challenging")
    // A call made while another is in progress is ignored. The flag is cleared on both exit paths
    // below.
    if (challenging)
      return
    challenging = true
    LoganUtils.logDebug(TAG, "startChallenge is called objectP:$objectP")

    val dataArray = objectP.getArray("courseMap")

    val dataCourses = arrayListOf<CourseBaseInfo>()
    val cardsList = arrayListOf<CardBean>()

    if (dataArray == null || dataArray.size() == 0) {
      LoganUtils.logDebug(TAG, "数组为空，")
      showToast("数据异常，请稍后重试")
      challenging = false
      return
    }

    for (i in 0 until dataArray.size()) {
      val obj = dataArray.getMap(i)
      val courseId = optInt(obj, "courseId")
      val resourceUrl = optString(obj, "resourceUrl") ?: ""
      val poemId = optInt(obj, "poemId")
      val resourceVersion = optInt(obj, "resourceVersion")
      val resourceH5 = optString(obj, "resourceH5") ?: ""
      val resourceMd5 = optString(obj, "resourceMd5") ?: ""
      val sessionVersion = optInt(obj, "sessionVersion")
      val sessionId = optInt(obj, "sessionId")
      val reviewCnt = optInt(obj, "reviewCnt")
      val reviewDays = optString(obj, "reviewDays") ?: ""
      val poemCardUrl = optString(obj, "poemCardUrl") ?: ""

      // cardsList and dataCourses are filled at the same index for each item, so both lists stay
      // in input order.
      val cardBean = CardBean(sessionVersion, courseId, poemId, poemCardUrl, reviewDays, reviewCnt, resourceUrl, resourceVersion.toLong(), resourceMd5, resourceH5, sessionId)
      cardsList.add(cardBean)


      // Unlike loadCourses, an empty resourceUrl is kept, with an empty path, instead of ending
      // the loop.
      val pathStr = if (!TextUtils.isEmpty(resourceUrl))
        FileUtils2.getMemoryDir() + resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1)
      else ""

      val courseBaseInfo = CourseBaseInfo(courseId, resourceUrl, pathStr, "${courseId}_$poemId", resourceVersion.toLong())
      dataCourses.add(courseBaseInfo)
    }


    // Both lists are passed to the memory screen as parcelable extras under "course_data" and
    // "course_map".
    ARouter.getInstance().build("/memory/MemoryActivity")
      .withParcelableArrayList("course_data", dataCourses)
      .withParcelableArrayList("course_map", cardsList)
      .navigation()
    challenging = false
  }
}
